// Stand-in for SMDB, the native client library of the company's stored-procedure server (and for the
// server, which dispatches drivers and is not rebuilt). It opens no socket: each procedure the app
// calls is a plain SQL script in smdb/procedures.sql (format at that file's top), run against
// Android's own SQLite with the call's parameters bound by position. Handles are ints, text is
// EUC-KR bytes, type and direction codes are StaticObj.enumVT/enumDIR's.
// - The database is in memory, or in the file named by System property "smdb.file"; it is opened
//   on first use (again if it was closed) and gets the schema and seed of procedures.sql when new.
// - Connect fails with an enumError code while System property "smdb.down" holds one (its name,
//   e.g. "socketConnect", or its number).
// - The dispatch side is not here: database() hands the host (a test or a try) the server's own
//   database, e.g. to allocate a driver to an order; reset() starts the next call from a fresh one.
package com.lanrolix;

import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQuery;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SMDB {

	private static final Charset EUC_KR = Charset.forName("EUC-KR");
	private static final Pattern PARAM = Pattern.compile("(?<!\")@(\\d+)");
	private static final Pattern OUT_COLUMN = Pattern.compile("@(\\d+)");

	private static SQLiteDatabase db;
	private static Map<String, List<String>> scripts;

	/** One open handle: its command, parameters (Long or String values), recordset and last error. */
	private static class Handle {
		boolean connected;
		String command = "";
		final List<Object> params = new ArrayList<Object>();
		String[] fields;
		List<Object[]> rows;
		int pos;
		String error = "";
	}

	private final Map<Integer, Handle> handles = new HashMap<Integer, Handle>();
	private int nextHandle = 1;

	public void Create() {
	}

	public synchronized void Destroy() {
		handles.clear();
	}

	public synchronized int Open() {
		int n = nextHandle++;
		handles.put(n, new Handle());
		return n;
	}

	/** 0 when connected; a negative StaticObj.enumError code while "smdb.down" says so. */
	public synchronized int Connect(int nHandle, String sAddress, int nPort, int nTimeOut, String sCode, String sName) {
		String down = System.getProperty("smdb.down", "");
		if (down.length() > 0) {
			try {
				return Integer.parseInt(down);
			} catch (NumberFormatException e) {
				return StaticObj.enumError.valueOf(down).value();
			}
		}
		Handle h = handles.get(nHandle);
		if (h == null) return StaticObj.enumError.socketCreate.value();
		h.connected = true;
		return 0;
	}

	public synchronized void Close(int nHandle) {
		handles.remove(nHandle);
	}

	/** Stores the file's bytes on the server; returns their count, or -1 when it can't be read. */
	public int SMSendFile(int nHandle, String sFilePath, String sName, String sJisa, String sDpnum) {
		Handle h = handle(nHandle);
		if (h == null || !h.connected) return -1;
		try {
			InputStream in = new FileInputStream(sFilePath);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
			in.close();
			database().execSQL("INSERT INTO send_file (FILE_NM, JISA_CD, DP_NUM, DATA, REG_DATE) VALUES (?, ?, ?, ?, datetime('now', 'localtime'))",
					new Object[] { sName, sJisa, sDpnum, out.toByteArray() });
			return out.size();
		} catch (Exception e) {
			h.error = String.valueOf(e.getMessage());
			return -1;
		}
	}

	public void SetCommandText(int nHandle, byte[] command) {
		Handle h = handle(nHandle);
		if (h == null) return;
		h.command = new String(command, EUC_KR).trim();
		h.params.clear();
		h.fields = null;
		h.rows = null;
		h.error = "";
	}

	public void SetCommandText_Encode(int nHandle, byte[] command, int nLength) {
		byte[] text = new byte[Math.min(nLength, command.length)];
		System.arraycopy(command, 0, text, 0, text.length);
		SetCommandText(nHandle, text);
	}

	public void AddParameter_Int(int nHandle, int nType, int nDir, int nValue) {
		addParameter(nHandle, Long.valueOf(nValue));
	}

	public void AddParameter_Long(int nHandle, int nType, int nDir, long lValue) {
		addParameter(nHandle, Long.valueOf(lValue));
	}

	public void AddParameter_String(int nHandle, int nType, int nDir, int nLength, byte[] value) {
		addParameter(nHandle, new String(value, EUC_KR));
	}

	public void AddParameter_TimeStamp(int nHandle, int nType, int nDir, byte[] value) {
		addParameter(nHandle, new String(value, EUC_KR));
	}

	private void addParameter(int nHandle, Object value) {
		Handle h = handle(nHandle);
		if (h != null) h.params.add(value);
	}

	public boolean ExecuteRS(int nHandle) {
		return execute(nHandle, true);
	}

	public boolean ExecuteCmd(int nHandle) {
		return execute(nHandle, false);
	}

	/**
	 * Runs the command's script in one transaction. Output parameters are bound like inputs, so a
	 * statement can test what an earlier one set. Any failure rolls the whole call back.
	 */
	private boolean execute(int nHandle, boolean bRecordset) {
		Handle h = handle(nHandle);
		if (h == null) return false;
		h.fields = null;
		h.rows = null;
		h.pos = 0;
		if (!h.connected) {
			h.error = "not connected";
			return false;
		}
		List<String> script = scripts().get(h.command.toLowerCase());
		if (script == null) {
			h.error = "unknown procedure " + h.command;
			return false;
		}
		SQLiteDatabase sdb = database();
		sdb.beginTransaction();
		try {
			for (String statement : script) {
				run(sdb, h, statement, bRecordset);
			}
			sdb.setTransactionSuccessful();
			h.error = "";
			return true;
		} catch (RuntimeException e) {
			h.fields = null;
			h.rows = null;
			h.error = String.valueOf(e.getMessage());
			return false;
		} finally {
			sdb.endTransaction();
		}
	}

	private void run(SQLiteDatabase sdb, Handle h, String statement, boolean bRecordset) {
		// @N (the caller's parameter position) becomes SQLite's ?N+1; only as many as used are bound
		Matcher m = PARAM.matcher(statement);
		StringBuffer sql = new StringBuffer();
		int count = 0;
		while (m.find()) {
			int n = Integer.parseInt(m.group(1));
			count = Math.max(count, n + 1);
			m.appendReplacement(sql, "?" + (n + 1));
		}
		m.appendTail(sql);
		final Object[] args = new Object[count];
		for (int i = 0; i < count && i < h.params.size(); i++) {
			args[i] = h.params.get(i);
		}
		String head = sql.toString().trim().toUpperCase();
		if (!head.startsWith("SELECT") && !head.startsWith("WITH")) {
			sdb.execSQL(sql.toString(), args);
			return;
		}
		Cursor c = sdb.rawQueryWithFactory(new SQLiteDatabase.CursorFactory() {
			@Override
			public Cursor newCursor(SQLiteDatabase d, SQLiteCursorDriver driver, String table, SQLiteQuery query) {
				for (int i = 0; i < args.length; i++) {
					if (args[i] instanceof Long) query.bindLong(i + 1, (Long) args[i]);
					else if (args[i] instanceof Double) query.bindDouble(i + 1, (Double) args[i]);
					else if (args[i] != null) query.bindString(i + 1, args[i].toString());
					else query.bindNull(i + 1);
				}
				return new SQLiteCursor(driver, table, query);
			}
		}, sql.toString(), null, null);
		try {
			String[] names = c.getColumnNames();
			boolean outputs = names.length > 0;
			for (String name : names) outputs &= OUT_COLUMN.matcher(name).matches();
			if (outputs) {
				// a SELECT whose columns are all named @N sets those output parameters from its first row
				if (c.moveToFirst()) {
					for (int i = 0; i < names.length; i++) {
						int n = Integer.parseInt(names[i].substring(1));
						while (h.params.size() <= n) h.params.add("");
						Object v = value(c, i);
						h.params.set(n, v == null ? "" : v);
					}
				}
			} else if (bRecordset) {
				List<Object[]> rows = new ArrayList<Object[]>();
				while (c.moveToNext()) {
					Object[] row = new Object[names.length];
					for (int i = 0; i < names.length; i++) row[i] = value(c, i);
					rows.add(row);
				}
				h.fields = names;
				h.rows = rows;
				h.pos = 0;
			}
		} finally {
			c.close();
		}
	}

	private static Object value(Cursor c, int i) {
		switch (c.getType(i)) {
		case Cursor.FIELD_TYPE_INTEGER:
			return c.getLong(i);
		case Cursor.FIELD_TYPE_FLOAT:
			return c.getDouble(i);
		case Cursor.FIELD_TYPE_NULL:
			return null;
		default:
			return c.getString(i);
		}
	}

	public byte[] GetError(int nHandle) {
		Handle h = handle(nHandle);
		return (h == null ? "invalid handle" : h.error).getBytes(EUC_KR);
	}

	public boolean IsEOF(int nHandle) {
		Handle h = handle(nHandle);
		return h == null || h.rows == null || h.pos >= h.rows.size();
	}

	public boolean IsBOF(int nHandle) {
		Handle h = handle(nHandle);
		return h == null || h.rows == null || h.rows.isEmpty() || h.pos < 0;
	}

	public long MoveNext(int nHandle) {
		Handle h = handle(nHandle);
		if (h == null || h.rows == null) return -1;
		if (h.pos < h.rows.size()) h.pos++;
		return h.pos;
	}

	public long MovePrev(int nHandle) {
		Handle h = handle(nHandle);
		if (h == null || h.rows == null) return -1;
		if (h.pos >= 0) h.pos--;
		return h.pos;
	}

	public int GetRecordCount(int nHandle) {
		Handle h = handle(nHandle);
		return h == null || h.rows == null ? 0 : h.rows.size();
	}

	public byte[] GetParameter_String(int nHandle, int nIndex) {
		return text(parameter(nHandle, nIndex)).getBytes(EUC_KR);
	}

	public byte[] GetParameter_TimeStamp(int nHandle, int nIndex) {
		return GetParameter_String(nHandle, nIndex);
	}

	public int GetParameter_Int(int nHandle, int nIndex) {
		return (int) number(parameter(nHandle, nIndex));
	}

	private Object parameter(int nHandle, int nIndex) {
		Handle h = handle(nHandle);
		return h == null || nIndex < 0 || nIndex >= h.params.size() ? null : h.params.get(nIndex);
	}

	public boolean IsExistField(int nHandle, byte[] name) {
		return GetFieldIndex(nHandle, name) >= 0;
	}

	/** Field names match without regard to case, as the server's do. -1 when absent. */
	public int GetFieldIndex(int nHandle, byte[] name) {
		Handle h = handle(nHandle);
		if (h == null || h.fields == null) return -1;
		String sName = new String(name, EUC_KR);
		for (int i = 0; i < h.fields.length; i++) {
			if (h.fields[i].equalsIgnoreCase(sName)) return i;
		}
		return -1;
	}

	public int GetFieldLength(int nHandle, int nIndex) {
		Handle h = handle(nHandle);
		if (h == null || h.fields == null || nIndex < 0 || nIndex >= h.fields.length) return -1;
		return text(current(h, nIndex)).getBytes(EUC_KR).length;
	}

	/** The enumVT code of the current row's value: typeInt or typeLong for whole numbers, else typeString. */
	public int GetFieldType(int nHandle, int nIndex) {
		Handle h = handle(nHandle);
		Object v = h == null || h.fields == null || nIndex < 0 || nIndex >= h.fields.length ? null : current(h, nIndex);
		if (v instanceof Long) {
			long l = (Long) v;
			return l == (int) l ? StaticObj.enumVT.typeInt.value() : StaticObj.enumVT.typeLong.value();
		}
		return v == null ? StaticObj.enumVT.typeUnknown.value() : StaticObj.enumVT.typeString.value();
	}

	public byte[] GetFieldName(int nHandle, int nIndex) {
		Handle h = handle(nHandle);
		if (h == null || h.fields == null || nIndex < 0 || nIndex >= h.fields.length) return new byte[0];
		return h.fields[nIndex].getBytes(EUC_KR);
	}

	public int GetFieldValueInt(int nHandle, byte[] name) {
		return (int) number(field(nHandle, name));
	}

	public long GetFieldValueLong(int nHandle, byte[] name) {
		return number(field(nHandle, name));
	}

	public byte[] GetFieldValueString(int nHandle, byte[] name) {
		return text(field(nHandle, name)).getBytes(EUC_KR);
	}

	public byte[] GetFieldValueDate(int nHandle, byte[] name) {
		return GetFieldValueString(nHandle, name);
	}

	private Object field(int nHandle, byte[] name) {
		int i = GetFieldIndex(nHandle, name);
		return i < 0 ? null : current(handle(nHandle), i);
	}

	private static Object current(Handle h, int nIndex) {
		return h.rows == null || h.pos < 0 || h.pos >= h.rows.size() ? null : h.rows.get(h.pos)[nIndex];
	}

	private static String text(Object v) {
		if (v == null) return "";
		if (v instanceof Double && (Double) v == Math.rint((Double) v)) return String.valueOf(((Double) v).longValue());
		return v.toString();
	}

	private static long number(Object v) {
		if (v instanceof Number) return ((Number) v).longValue();
		try {
			return (long) Double.parseDouble(text(v).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private synchronized Handle handle(int nHandle) {
		return handles.get(nHandle);
	}

	/** The server's database, opened (with schema and seed when new) on first use or after it was closed. */
	public static synchronized SQLiteDatabase database() {
		if (db == null || !db.isOpen()) {
			String file = System.getProperty("smdb.file", "");
			db = file.length() == 0 ? SQLiteDatabase.create(null) : SQLiteDatabase.openOrCreateDatabase(new File(file), null);
			if (db.getVersion() == 0) {
				db.beginTransaction();
				try {
					for (String statement : scripts().get("")) db.execSQL(statement);
					db.setVersion(1);
					db.setTransactionSuccessful();
				} finally {
					db.endTransaction();
				}
			}
		}
		return db;
	}

	/** Drops the server's data: the next call starts from the schema and seed again. */
	public static synchronized void reset() {
		if (db != null && db.isOpen()) db.close();
		db = null;
		String file = System.getProperty("smdb.file", "");
		if (file.length() > 0) SQLiteDatabase.deleteDatabase(new File(file));
	}

	/** procedures.sql split into its sections: "" holds the schema and seed, the rest are keyed by lower-case name. */
	private static synchronized Map<String, List<String>> scripts() {
		if (scripts == null) {
			Map<String, List<String>> map = new LinkedHashMap<String, List<String>>();
			try {
				InputStream in = SMDB.class.getClassLoader().getResourceAsStream("smdb/procedures.sql");
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buf = new byte[8192];
				for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
				in.close();
				List<String> section = new ArrayList<String>();
				map.put("", section);
				StringBuilder statement = new StringBuilder();
				for (String line : new String(out.toByteArray(), "UTF-8").split("\n")) {
					String t = line.trim();
					if (t.startsWith("-- procedure ")) {
						section = new ArrayList<String>();
						map.put(t.substring(13).trim().toLowerCase(), section);
					} else if (t.length() > 0 && !t.startsWith("--")) {
						statement.append(line).append('\n');
						if (t.endsWith(";")) {
							section.add(statement.toString().trim());
							statement.setLength(0);
						}
					}
				}
			} catch (Exception e) {
				throw new IllegalStateException("smdb/procedures.sql: " + e.getMessage(), e);
			}
			scripts = map;
		}
		return scripts;
	}
}
