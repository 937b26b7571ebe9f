-- Stand-in for the company's stored-procedure server (dbserver.example:36001, history on :36101): the
-- schema, a small seed and one script per procedure the app calls, run by com.lanrolix.SMDB against
-- Android's SQLite. The dispatch side (drivers, card approval, ride mileage) is not here: the host
-- changes orders through SMDB.database(), e.g.
--   UPDATE ord SET ORD_SENDST = '02', DRIV_NM = ?, DRIV_HP = ? WHERE OPER_DAY = ? AND ORD_NO = ?
--
-- Format
-- * Everything before the first "-- procedure" line is run once, when the database is new.
-- * "-- procedure NAME" starts the script of NAME (the command text, e.g. dbo.mbsp_m_cust_login).
-- * A statement ends with a line ending in ";". Lines starting with "--" are comments.
-- * @N is the call's parameter at position N, counted from 0 as the caller's list and its
--   OutPutString(N) count; it is bound as a value (SQLite ?N+1): whole numbers as integers, text
--   as text. Output parameters are bound too, so a statement can test what an earlier one set.
-- * A SELECT whose columns are all named "@N" sets those output parameters from its first row
--   (no row leaves them as they were). Any other SELECT is the recordset the caller reads by field
--   name; the last one wins. Other statements just run. The whole script is one transaction.
-- * Return codes: "00" where the call did what it asks, another code and message where one of its
--   own rules fails.
-- Dates: OPER_DAY and search ranges are yyyyMMdd, times yyyy-MM-dd HH:mm:ss (local).
-- mileage.KIND: O order use, C order cancel refund, W withdrawal, R recommend reward (FROM_CUST_NO
-- is the friend), S ride reward; the last two come from the dispatch side.

CREATE TABLE code (GRP TEXT, CD TEXT, NM TEXT, PRIMARY KEY (GRP, CD));
CREATE TABLE biz (BIZ_CD TEXT PRIMARY KEY, BIZ_NM TEXT);
CREATE TABLE jisa (JISA_CD TEXT PRIMARY KEY, BIZ_CD TEXT, JISA_NM TEXT, APP_TEL_NO TEXT, AREA_COD TEXT,
  USE_YN INTEGER, ORD_PAY_MIN INTEGER, ORD_PAY_BASIC INTEGER, TIP_MAX INTEGER, ORD_UPDATE_YN INTEGER,
  ORD_CANCEL_YN INTEGER, RECOMMEND_SHOW_YN INTEGER, OUT_UNIT INTEGER, OUT_MAX INTEGER, OUT_FEE INTEGER,
  MILEAGE_NOTICE TEXT);
CREATE TABLE jisa_option (JISA_CD TEXT PRIMARY KEY, BOTTOM_TITLE TEXT, TIP_MESSAGE TEXT, RECOMMAND_VISIBLE INTEGER,
  DESTMAP_VISIBLE INTEGER, MILEAGE_VISIBLE INTEGER, RECOMMAND_SHOW INTEGER, TIP_YN TEXT);
CREATE TABLE jisa_content (JISA_CD TEXT, CONTENT_TYPE TEXT, CONTENT TEXT, PRIMARY KEY (JISA_CD, CONTENT_TYPE));
CREATE TABLE app_version (PACKAGE TEXT PRIMARY KEY, VERSION TEXT, VERSION_PERM TEXT);
CREATE TABLE terms (USE_TERMS TEXT, PERSONAL_INFO TEXT);
CREATE TABLE bank (BANK_CD TEXT PRIMARY KEY, BANK_NM TEXT);
CREATE TABLE memo (BIZ_MEMO_CD TEXT PRIMARY KEY, BIZ_MEMO TEXT);
CREATE TABLE review_phrase (SEQ INTEGER PRIMARY KEY, USE_MEMO TEXT);
CREATE TABLE area (AREA_COD TEXT PRIMARY KEY, SIDO TEXT, SIGUNGU TEXT, GU TEXT, DONG TEXT);
CREATE TABLE poi (POI_ID INTEGER PRIMARY KEY, POI_NM TEXT, AREA_COD TEXT, TM_X INTEGER, TM_Y INTEGER);
CREATE TABLE recommend_area (POI_ID INTEGER PRIMARY KEY, SIDO TEXT, JISA_CD TEXT);
CREATE TABLE fare (JISA_CD TEXT, START_AREA TEXT, DEST_AREA TEXT, PAY INTEGER);
CREATE TABLE cust (CUST_NO TEXT PRIMARY KEY, CUST_HP TEXT UNIQUE, JISA_CD TEXT, CUST_NM TEXT DEFAULT '',
  CUST_TEL1 TEXT DEFAULT '', CUST_AREA_COD TEXT DEFAULT '', CUST_LOCATION TEXT DEFAULT '', POI_ID INTEGER DEFAULT 0,
  TM_X INTEGER DEFAULT 0, TM_Y INTEGER DEFAULT 0, AREA_POS_NM TEXT DEFAULT '', TAKSONG_FLAG TEXT DEFAULT '0',
  GEAR_TYPE TEXT DEFAULT '0', AUTO_SMS TEXT DEFAULT '1', PUSH_ALARM_YN INTEGER DEFAULT 1,
  BECHA_PUSH_ALARM_YN INTEGER DEFAULT 1, ORDER_CHANGE_PUSH_ALARM_YN INTEGER DEFAULT 1, BIZ_CD TEXT, BIZ_TEAM_CD TEXT,
  BIZ_EMPLOYEE_CD TEXT, ROUTE_CD TEXT, AREA_CD INTEGER, PACKAGE TEXT, ADD_LINK1 TEXT, ADD_LINK2 TEXT, ADD_LINK3 TEXT,
  ADD_LINK4 TEXT, ADD_LINK5 TEXT, SERIAL TEXT, VERSION TEXT, OS TEXT, MODEL TEXT, LOGIN_CNT INTEGER DEFAULT 0,
  LOGIN_DATE TEXT, REG_DATE TEXT, RECOMMEND_CUST_NO TEXT DEFAULT '', RECOMMEND_DATE TEXT, LAST_TM_X INTEGER,
  LAST_TM_Y INTEGER, LAST_AREA_GUBUN TEXT, LAST_UPDATE TEXT);
CREATE TABLE cust_agree (DP_NUM TEXT PRIMARY KEY, TERMS1 TEXT, TERMS2 TEXT, AGREE_DATE TEXT);
CREATE TABLE cust_card (DP_NUM TEXT, JISA_CD TEXT, CARD_NO TEXT, VALID_MONTH TEXT, REG_DATE TEXT, PRIMARY KEY (DP_NUM, JISA_CD));
CREATE TABLE ord (OPER_DAY TEXT, ORD_NO TEXT, CUST_NO TEXT, JISA_CD TEXT, CUST_NM TEXT, CUST_HP TEXT, CUST_TEL1 TEXT,
  ORD_START TEXT, START_AREA_COD TEXT, START_POI_ID INTEGER, START_TM_X_POS INTEGER, START_TM_Y_POS INTEGER,
  ORD_LOCAL TEXT, DEST_AREA_COD TEXT, LOCAL_POI_ID INTEGER, LOCAL_TM_X_POS INTEGER, LOCAL_TM_Y_POS INTEGER,
  ORD_PAY INTEGER, ORD_KMRANGE TEXT, PAY_WAY TEXT, TIP_PAY INTEGER, BIZ_CD TEXT, BIZ_TEAM_CD TEXT, BIZ_EMPLOYEE_CD TEXT,
  MAP_SPOS_LNM TEXT, MAP_EPOS_LNM TEXT, CUST_MEMO TEXT, TAKSONG_FLAG TEXT, ORD_FUNC TEXT, CARD_YN TEXT, CARD_NO TEXT,
  CARD_MONTH TEXT, EMAIL TEXT, AUTO_SMS TEXT, USE_MILEAGE INTEGER, LUD_LOCATION TEXT, LUD_AREA_NM TEXT,
  ORD_SENDST TEXT, ORD_DATE TEXT, END_DATE TEXT, DRIV_NM TEXT, DRIV_HP TEXT, SEX_TYPE INTEGER DEFAULT 0, BO_NAME TEXT,
  BO_INSURANCE TEXT, DRIV_START_TM_X_POS INTEGER DEFAULT 0, DRIV_START_TM_Y_POS INTEGER DEFAULT 0, CV_STATE TEXT,
  REVIEW_YN TEXT DEFAULT '0', PRIMARY KEY (OPER_DAY, ORD_NO));
CREATE TABLE mileage (SEQ INTEGER PRIMARY KEY AUTOINCREMENT, CUST_NO TEXT, JISA_CD TEXT, KIND TEXT,
  MILEAGE_SERVICE_NM TEXT, MILEAGE_VALUE INTEGER, FROM_CUST_NO TEXT, OPER_DAY TEXT, REG_DATE TEXT);
CREATE TABLE mileage_out (SEQ INTEGER PRIMARY KEY AUTOINCREMENT, CUST_NO TEXT, JISA_CD TEXT, DP_NUM TEXT, AMT INTEGER,
  ACC_FEE INTEGER, SERIAL TEXT, MODEL TEXT, BANK_CD TEXT, BANK_NM TEXT, ACC_NO TEXT, ACC_NM TEXT, AUTH_DATE TEXT,
  AUTH_TIME TEXT, AUTH_NO TEXT, AUTH_CODE TEXT, STATE TEXT, ACC_DATE TEXT);
CREATE TABLE msg_log (SEQ INTEGER PRIMARY KEY AUTOINCREMENT, KIND TEXT, DP_NUM TEXT, JISA_CD TEXT, KEY1 TEXT, KEY2 TEXT,
  REG_DATE TEXT);
CREATE TABLE send_file (SEQ INTEGER PRIMARY KEY AUTOINCREMENT, FILE_NM TEXT, JISA_CD TEXT, DP_NUM TEXT, DATA BLOB, REG_DATE TEXT);

INSERT INTO code VALUES ('ORD_SENDST', '00', '접수대기'), ('ORD_SENDST', '01', '배차중'), ('ORD_SENDST', '02', '배차완료'),
  ('ORD_SENDST', '03', '픽업완료'), ('ORD_SENDST', '04', '취소'), ('ORD_SENDST', '05', '운행완료'), ('ORD_SENDST', '06', '접수대기'),
  ('CV_STATE', '00', '결제대기'), ('CV_STATE', '03', '카드 오류'), ('CV_STATE', '04', '결제완료'), ('CV_STATE', '05', '결제 실패'),
  ('CV_STATE', '11', '결제취소'), ('CV_STATE', '-1', '카드 오더 아님');
INSERT INTO biz VALUES ('100', '바른대리'), ('200', '한길대리');
INSERT INTO jisa VALUES
  ('10001', '100', '강남지사', '025550101', '11', 1, 10000, 15000, 10000, 1, 1, 1, 10000, 100000, 500, '출금 신청은 영업일 기준 3일 안에 입금됩니다.'),
  ('10002', '100', '분당지사', '0315550202', '41', 1, 12000, 15000, 10000, 1, 1, 1, 10000, 100000, 500, '출금 신청은 영업일 기준 3일 안에 입금됩니다.'),
  ('20001', '200', '부평지사', '0325550303', '28', 1, 10000, 13000, 5000, 0, 1, 0, 5000, 50000, 500, '출금은 매주 금요일에 일괄 입금됩니다.');
INSERT INTO jisa_option VALUES ('', '안전하게 모셔다 드립니다', '팁을 올리시면 배차가 빨라집니다.', 1, 1, 1, 0, '0'),
  ('20001', '부평에서 가장 가까운 대리', '늦은 시간에는 팁을 올려 주세요.', 0, 1, 1, 0, '1');
INSERT INTO jisa_content VALUES ('', '01', '믿을 수 있는 대리운전 앱을 추천합니다.'), ('', '02', '대리운전 부를 때 이 앱 써 보세요.'),
  ('', '03', '대리운전 앱을 추천합니다.'), ('', '04', '대리운전, 앱으로 간편하게 부르세요.'), ('', '05', '우리 모임 대리운전은 이 앱으로!'),
  ('', '06', '대리운전 앱을 추천합니다. 설치하고 추천인 코드를 넣어 주세요.');
INSERT INTO app_version VALUES ('', '010175', '010175');
INSERT INTO terms VALUES ('제1조(목적) 이 약관은 회사가 제공하는 대리운전 호출 서비스의 이용 조건과 절차를 정합니다.
제2조(이용) 고객은 앱으로 대리운전을 요청하고 요금을 현금, 카드 또는 마일리지로 냅니다.
제3조(취소) 배차 전 주문은 고객이 언제든 취소할 수 있습니다.',
  '1. 수집 항목: 휴대폰 번호, 출발지와 도착지, 위치 정보
2. 이용 목적: 대리운전 배차, 요금 안내, 마일리지 관리
3. 보유 기간: 회원 탈퇴 후 지체 없이 파기합니다.');
INSERT INTO bank VALUES ('004', '국민은행'), ('088', '신한은행'), ('020', '우리은행'), ('081', '하나은행'), ('011', '농협은행'),
  ('003', '기업은행'), ('090', '카카오뱅크');
INSERT INTO memo VALUES ('01', '도착하시면 전화 주세요.'), ('02', '수동 차량입니다.'), ('03', '주차장 입구에서 기다립니다.'),
  ('04', '경유지가 있습니다.');
INSERT INTO review_phrase VALUES (1, '친절하고 안전하게 운전해 주셨어요.'), (2, '약속 시간에 맞춰 와 주셨어요.'),
  (3, '다음에도 또 부탁드릴게요.'), (4, '직접입력');
INSERT INTO area VALUES ('1114010300', '서울', '중구', '', '태평로1가'), ('1168010100', '서울', '강남구', '', '역삼동'),
  ('1165010800', '서울', '서초구', '', '서초동'), ('1156011000', '서울', '영등포구', '', '여의도동'),
  ('1144012000', '서울', '마포구', '', '서교동'), ('1171010100', '서울', '송파구', '', '잠실동'),
  ('4113510900', '경기', '성남시', '분당구', '삼평동'), ('2823710100', '인천', '부평구', '', '부평동');
INSERT INTO poi VALUES (1001, '서울시청', '1114010300', 197792, 451868), (1002, '강남역', '1168010100', 202184, 444277),
  (1003, '교대역', '1165010800', 201035, 443777), (1004, '여의도역', '1156011000', 193044, 446910),
  (1005, '홍대입구역', '1144012000', 193074, 450861), (1006, '잠실역', '1171010100', 208593, 445990),
  (1007, '판교역', '4113510900', 209589, 432841), (1008, '부평역', '2823710100', 175382, 443381);
INSERT INTO recommend_area VALUES (1002, '서울 강남', '10001'), (1004, '서울 여의도', '10001'), (1007, '경기 분당', '10002'),
  (1008, '인천 부평', '20001');
INSERT INTO fare VALUES ('', '11', '11', 15000), ('', '11', '41', 25000), ('', '41', '11', 25000), ('', '41', '41', 15000),
  ('', '11', '28', 30000), ('', '28', '11', 30000), ('', '28', '28', 13000), ('', '1168', '1168', 12000),
  ('10002', '4113', '4113', 12000);

-- procedure dbo.mbsp_m_cust_login
-- in: 1 phone, 2 branch, 3..5 biz/team/employee, 6 serial, 7 version, 8 os, 9 model, 15 route, 16 area,
--     17 package, 18..22 links; out: 10 code, 11 message, 12 latest version, 13 permitted version.
-- Finds the customer by phone or makes one in the branch sent; the customer's own branch wins.
SELECT CASE WHEN @1 = '' THEN '10' WHEN j.JISA_CD IS NULL THEN '11' WHEN j.USE_YN <> 1 THEN 'Z1' ELSE '00' END AS "@10"
  FROM (SELECT 1) LEFT JOIN jisa j ON j.JISA_CD = COALESCE((SELECT JISA_CD FROM cust WHERE CUST_HP = @1), @2);
SELECT CASE @10 WHEN '00' THEN '' WHEN '10' THEN '전화번호가 없습니다.'
  WHEN '11' THEN '등록되지 않은 업체입니다. 업체를 다시 선택해 주세요.'
  ELSE '업체의 서비스가 중지되었습니다. 업체로 문의해 주세요.' END AS "@11";
INSERT INTO cust (CUST_NO, CUST_HP, JISA_CD, BIZ_CD, BIZ_TEAM_CD, BIZ_EMPLOYEE_CD, ROUTE_CD, AREA_CD, REG_DATE)
  SELECT (SELECT printf('%08d', COALESCE(MAX(CAST(CUST_NO AS INTEGER)), 0) + 1) FROM cust), @1, @2, @3, @4, @5, @15, @16,
    datetime('now', 'localtime')
  WHERE @10 = '00' AND NOT EXISTS (SELECT 1 FROM cust WHERE CUST_HP = @1);
UPDATE cust SET SERIAL = @6, VERSION = @7, OS = @8, MODEL = @9, PACKAGE = @17, ADD_LINK1 = @18, ADD_LINK2 = @19,
  ADD_LINK3 = @20, ADD_LINK4 = @21, ADD_LINK5 = @22, LOGIN_CNT = LOGIN_CNT + 1, LOGIN_DATE = datetime('now', 'localtime')
  WHERE CUST_HP = @1 AND @10 = '00';
SELECT VERSION AS "@12", VERSION_PERM AS "@13" FROM app_version WHERE PACKAGE IN (@17, '') ORDER BY PACKAGE = '' LIMIT 1;
SELECT c.CUST_NO, c.CUST_NM, COALESCE(NULLIF(a.GU, ''), a.SIGUNGU) || ' ' || a.DONG AS CUST_AREA_NM, c.CUST_LOCATION,
    c.CUST_TEL1, c.CUST_AREA_COD, c.CUST_AREA_COD AS CUST_AREA_COD_DETAIL, c.POI_ID, b.BIZ_NM || ' ' || j.JISA_NM AS APP_JISA_NM,
    j.APP_TEL_NO, c.TM_X, c.TM_Y, j.ORD_PAY_MIN, j.ORD_PAY_BASIC, c.PUSH_ALARM_YN, c.BECHA_PUSH_ALARM_YN,
    c.ORDER_CHANGE_PUSH_ALARM_YN, c.AREA_POS_NM, c.TAKSONG_FLAG, c.GEAR_TYPE, j.TIP_MAX, c.JISA_CD AS CUST_SALESCD,
    j.ORD_UPDATE_YN AS BIZ_ORD_UPDATE_USE_YN, j.ORD_CANCEL_YN AS BIZ_ORD_CANCEL_USE_YN, CAST(c.AREA_CD AS TEXT) AS AREA_SEQ,
    j.RECOMMEND_SHOW_YN AS recommend_cust_show_yn, c.LOGIN_CNT = 1 AS new_yn, o.BOTTOM_TITLE AS cust_bottom_title,
    o.TIP_MESSAGE AS cust_tip_message, o.RECOMMAND_VISIBLE AS cust_recommand_visible,
    o.DESTMAP_VISIBLE AS cust_destmap_visible, o.MILEAGE_VISIBLE AS cust_mileage_visible, o.TIP_YN AS cust_tip_yn
  FROM cust c JOIN jisa j ON j.JISA_CD = c.JISA_CD LEFT JOIN biz b ON b.BIZ_CD = j.BIZ_CD
    LEFT JOIN area a ON a.AREA_COD = c.CUST_AREA_COD
    LEFT JOIN jisa_option o ON o.JISA_CD = (SELECT JISA_CD FROM jisa_option WHERE JISA_CD IN (c.JISA_CD, '') ORDER BY JISA_CD DESC LIMIT 1)
  WHERE c.CUST_HP = @1 AND @10 = '00';

-- procedure dbo.mbsp_s_cust_today_order_01
-- in: 1 branch, 2 customer no, 3 phone. Today's orders of the customer, newest first; the
-- new-customer notice (call kind 1) is the branch's, not an order of the customer.
SELECT o.OPER_DAY, o.ORD_NO, o.ORD_SENDST, s.NM AS ORD_SENDSTNM, o.ORD_START, o.START_AREA_COD, o.START_POI_ID,
    o.START_TM_X_POS, o.START_TM_Y_POS, o.ORD_LOCAL, o.DEST_AREA_COD, o.LOCAL_POI_ID, o.LOCAL_TM_X_POS, o.LOCAL_TM_Y_POS,
    o.ORD_PAY, o.MAP_SPOS_LNM, o.MAP_EPOS_LNM, COALESCE(NULLIF(sa.GU, ''), sa.SIGUNGU) || ' ' || sa.DONG AS START_AREA_NM,
    COALESCE(NULLIF(da.GU, ''), da.SIGUNGU) || ' ' || da.DONG AS LOCAL_AREA_NM, o.TIP_PAY, o.DRIV_NM, o.DRIV_HP, o.BO_NAME,
    o.BO_INSURANCE, o.DRIV_START_TM_X_POS, o.DRIV_START_TM_Y_POS, o.SEX_TYPE, o.CARD_YN, o.CUST_NM, o.CUST_HP,
    o.JISA_CD AS ORD_SALESCD, o.CUST_TEL1, o.ORD_KMRANGE, j.APP_TEL_NO AS ORDJISA_TEL, o.ORD_DATE, o.CUST_MEMO,
    o.TAKSONG_FLAG, o.USE_MILEAGE AS REMAIN_PAY
  FROM ord o LEFT JOIN code s ON s.GRP = 'ORD_SENDST' AND s.CD = o.ORD_SENDST LEFT JOIN jisa j ON j.JISA_CD = o.JISA_CD
    LEFT JOIN area sa ON sa.AREA_COD = o.START_AREA_COD LEFT JOIN area da ON da.AREA_COD = o.DEST_AREA_COD
  WHERE o.JISA_CD = @1 AND o.CUST_NO = @2 AND COALESCE(o.ORD_FUNC, '') <> '1' AND o.OPER_DAY = strftime('%Y%m%d', 'now', 'localtime')
  ORDER BY o.ORD_DATE DESC, o.ORD_NO DESC;

-- procedure dbo.mbsp_m_cust_order_save_01
-- in: 0 I new / U change, 1 kind (0 save, 1 cancel), 2 operating day, 3 order no, 4 customer no, 5 name,
--     6 mobile, 7 branch, 8 phone, 9 start, 10 start area, 12 start POI, 13/14 start TM, 15 destination,
--     16 dest area, 17 dest POI, 18/19 dest TM, 20 fare, 21 km, 22 pay way, 23 tip, 24..26 biz/team/employee,
--     29 start detail, 30 dest detail, 31 memo, 32 consignment, 33 call kind (1 new-customer notice),
--     34 payment (0 cash, 1 card, 2 mileage), 35 card no, 36 card month, 38 e-mail, 39 auto SMS,
--     45 mileage used, 50 lud location, 51 lud area; out: 27 code, 28 message.
SELECT CASE
    WHEN @0 = 'I' AND NOT EXISTS (SELECT 1 FROM jisa WHERE JISA_CD = @7) THEN '01'
    WHEN @0 = 'I' AND @34 = '1' AND @35 = '' THEN '02'
    WHEN @0 = 'I' AND @45 > (SELECT COALESCE(SUM(MILEAGE_VALUE), 0) FROM mileage WHERE CUST_NO = @4) THEN '03'
    WHEN @0 = 'U' AND (o.ORD_NO IS NULL OR o.CUST_NO <> @4) THEN '04'
    WHEN @0 = 'U' AND o.ORD_SENDST NOT IN ('00', '01', '06') THEN '05'
    WHEN @0 NOT IN ('I', 'U') THEN '09'
    ELSE '00' END AS "@27"
  FROM (SELECT 1) LEFT JOIN ord o ON o.OPER_DAY = @2 AND o.ORD_NO = @3;
SELECT CASE @27
    WHEN '00' THEN CASE WHEN @0 = 'U' AND @1 = '1' THEN '오더가 취소되었습니다.' WHEN @0 = 'U' THEN '오더가 수정되었습니다.'
      WHEN @9 = '' THEN '출발지 미지정으로 오더가 등록되었습니다.' ELSE '오더가 등록되었습니다.' END
    WHEN '01' THEN '등록되지 않은 업체입니다.' WHEN '02' THEN '결제할 카드 정보가 없습니다.'
    WHEN '03' THEN '마일리지 잔액이 부족합니다.' WHEN '04' THEN '오더 정보가 없습니다.'
    WHEN '05' THEN '배차가 끝난 오더는 바꿀 수 없습니다. 업체로 문의해 주세요.' ELSE '잘못된 요청입니다.' END AS "@28";
INSERT INTO ord (OPER_DAY, ORD_NO, CUST_NO, JISA_CD, CUST_NM, CUST_HP, CUST_TEL1, ORD_START, START_AREA_COD, START_POI_ID,
    START_TM_X_POS, START_TM_Y_POS, ORD_LOCAL, DEST_AREA_COD, LOCAL_POI_ID, LOCAL_TM_X_POS, LOCAL_TM_Y_POS, ORD_PAY,
    ORD_KMRANGE, PAY_WAY, TIP_PAY, BIZ_CD, BIZ_TEAM_CD, BIZ_EMPLOYEE_CD, MAP_SPOS_LNM, MAP_EPOS_LNM, CUST_MEMO, TAKSONG_FLAG,
    ORD_FUNC, CARD_YN, CARD_NO, CARD_MONTH, EMAIL, AUTO_SMS, USE_MILEAGE, LUD_LOCATION, LUD_AREA_NM, ORD_SENDST, ORD_DATE,
    CV_STATE)
  SELECT strftime('%Y%m%d', 'now', 'localtime'),
    (SELECT printf('%05d', COALESCE(MAX(CAST(ORD_NO AS INTEGER)), 0) + 1) FROM ord WHERE OPER_DAY = strftime('%Y%m%d', 'now', 'localtime')),
    @4, @7, @5, @6, @8, @9, @10, @12, @13, @14, @15, @16, @17, @18, @19, @20, @21, @22, @23, @24, @25, @26, @29, @30, @31,
    @32, @33, @34, @35, @36, @38, @39, @45, @50, @51, '00', datetime('now', 'localtime'), CASE WHEN @34 = '1' THEN '00' END
  WHERE @27 = '00' AND @0 = 'I';
INSERT INTO mileage (CUST_NO, JISA_CD, KIND, MILEAGE_SERVICE_NM, MILEAGE_VALUE, OPER_DAY, REG_DATE)
  SELECT @4, @7, 'O', '오더 결제', -@45, strftime('%Y%m%d', 'now', 'localtime'), datetime('now', 'localtime')
  WHERE @27 = '00' AND @0 = 'I' AND @45 > 0;
INSERT INTO mileage (CUST_NO, JISA_CD, KIND, MILEAGE_SERVICE_NM, MILEAGE_VALUE, OPER_DAY, REG_DATE)
  SELECT CUST_NO, JISA_CD, 'C', '오더 취소', USE_MILEAGE, strftime('%Y%m%d', 'now', 'localtime'), datetime('now', 'localtime')
  FROM ord WHERE OPER_DAY = @2 AND ORD_NO = @3 AND USE_MILEAGE > 0 AND @27 = '00' AND @0 = 'U' AND @1 = '1';
UPDATE ord SET ORD_SENDST = '04', END_DATE = datetime('now', 'localtime'),
    CV_STATE = CASE WHEN CARD_YN = '1' AND CV_STATE <> '04' THEN '11' ELSE CV_STATE END
  WHERE OPER_DAY = @2 AND ORD_NO = @3 AND @27 = '00' AND @0 = 'U' AND @1 = '1';
UPDATE ord SET CUST_TEL1 = @8, ORD_START = @9, START_AREA_COD = @10, START_POI_ID = @12, START_TM_X_POS = @13,
    START_TM_Y_POS = @14, ORD_LOCAL = @15, DEST_AREA_COD = @16, LOCAL_POI_ID = @17, LOCAL_TM_X_POS = @18,
    LOCAL_TM_Y_POS = @19, ORD_PAY = @20, ORD_KMRANGE = @21, TIP_PAY = @23, MAP_SPOS_LNM = @29, MAP_EPOS_LNM = @30,
    CUST_MEMO = @31, TAKSONG_FLAG = @32
  WHERE OPER_DAY = @2 AND ORD_NO = @3 AND @27 = '00' AND @0 = 'U' AND @1 <> '1';

-- procedure dbo.mbsp_u_cust_tip_pay
-- in: 0 operating day, 1 order no, 2 tip, 6 mobile, 7 branch; out: 3 code, 4 message.
SELECT CASE WHEN o.ORD_NO IS NULL THEN '01' WHEN o.ORD_SENDST NOT IN ('00', '01', '06') THEN '02'
    WHEN @2 < 0 OR @2 > j.TIP_MAX THEN '03' ELSE '00' END AS "@3",
  CASE WHEN o.ORD_NO IS NULL THEN '오더 정보가 없습니다.' WHEN o.ORD_SENDST NOT IN ('00', '01', '06') THEN '배차가 끝나 팁을 바꿀 수 없습니다.'
    WHEN @2 < 0 OR @2 > j.TIP_MAX THEN '팁은 ' || j.TIP_MAX || '원까지 드릴 수 있습니다.' ELSE '팁이 변경되었습니다.' END AS "@4"
  FROM (SELECT 1) LEFT JOIN ord o ON o.OPER_DAY = @0 AND o.ORD_NO = @1 AND o.CUST_HP = @6 AND o.JISA_CD = @7
    LEFT JOIN jisa j ON j.JISA_CD = o.JISA_CD;
UPDATE ord SET TIP_PAY = @2 WHERE OPER_DAY = @0 AND ORD_NO = @1 AND @3 = '00';

-- procedure dbo.mbsp_u_cust_ord_pay
-- in: 0 operating day, 1 order no, 2 fare, 6 mobile, 7 branch; out: 3 code, 4 message.
SELECT CASE WHEN o.ORD_NO IS NULL THEN '01' WHEN o.ORD_SENDST NOT IN ('00', '01', '06') THEN '02'
    WHEN @2 < j.ORD_PAY_MIN THEN '03' ELSE '00' END AS "@3",
  CASE WHEN o.ORD_NO IS NULL THEN '오더 정보가 없습니다.' WHEN o.ORD_SENDST NOT IN ('00', '01', '06') THEN '배차가 끝나 요금을 바꿀 수 없습니다.'
    WHEN @2 < j.ORD_PAY_MIN THEN '요금은 ' || j.ORD_PAY_MIN || '원 이상이어야 합니다.' ELSE '요금이 변경되었습니다.' END AS "@4"
  FROM (SELECT 1) LEFT JOIN ord o ON o.OPER_DAY = @0 AND o.ORD_NO = @1 AND o.CUST_HP = @6 AND o.JISA_CD = @7
    LEFT JOIN jisa j ON j.JISA_CD = o.JISA_CD;
UPDATE ord SET ORD_PAY = @2 WHERE OPER_DAY = @0 AND ORD_NO = @1 AND @3 = '00';

-- procedure dbo.mbsp_s_cust_card_state
-- in: 0 operating day, 1 order no. -1 when the order is not paid by card.
SELECT COALESCE(o.CV_STATE, '-1') AS CV_STATE, s.NM AS CV_STATE_NM
  FROM ord o LEFT JOIN code s ON s.GRP = 'CV_STATE' AND s.CD = COALESCE(o.CV_STATE, '-1')
  WHERE o.OPER_DAY = @0 AND o.ORD_NO = @1;

-- procedure dbo.mbsp_m_cust_card_payment
-- in: 1 phone, 2 branch, 3 operating day, 4 order no, 5 fare, 6 card no, 7 card month, 9 e-mail;
-- out: 10 code, 11 message. Asks the card company again: the order waits for approval (00).
SELECT CASE WHEN o.ORD_NO IS NULL THEN '01' WHEN o.CARD_YN <> '1' THEN '02' WHEN o.CV_STATE = '04' THEN '03'
    WHEN o.ORD_SENDST = '04' THEN '04' WHEN @6 = '' THEN '05' ELSE '00' END AS "@10"
  FROM (SELECT 1) LEFT JOIN ord o ON o.OPER_DAY = @3 AND o.ORD_NO = @4 AND o.JISA_CD = @2;
SELECT CASE @10 WHEN '00' THEN '카드 결제를 요청하였습니다.' WHEN '01' THEN '오더 정보가 없습니다.'
  WHEN '02' THEN '신용카드 오더가 아닙니다.' WHEN '03' THEN '이미 결제가 끝난 오더입니다.'
  WHEN '04' THEN '취소된 오더입니다.' ELSE '카드 번호가 없습니다.' END AS "@11";
UPDATE ord SET CV_STATE = '00', CARD_NO = @6, CARD_MONTH = @7, EMAIL = @9
  WHERE OPER_DAY = @3 AND ORD_NO = @4 AND @10 = '00';

-- procedure dbo.mbsp_m_cust_card_info
-- in: 1 I save / D delete, 2 phone, 3 branch, 5 card no, 6 valid month; out: 7 code, 8 message.
SELECT CASE WHEN @1 = 'I' AND @5 = '' THEN '01'
    WHEN @1 = 'D' AND NOT EXISTS (SELECT 1 FROM cust_card WHERE DP_NUM = @2 AND JISA_CD = @3) THEN '02'
    WHEN @1 NOT IN ('I', 'D') THEN '09' ELSE '00' END AS "@7";
SELECT CASE @7 WHEN '00' THEN CASE @1 WHEN 'I' THEN '카드가 등록되었습니다.' ELSE '카드가 삭제되었습니다.' END
  WHEN '01' THEN '카드 번호를 입력해 주세요.' WHEN '02' THEN '등록된 카드가 없습니다.' ELSE '잘못된 요청입니다.' END AS "@8";
INSERT OR REPLACE INTO cust_card SELECT @2, @3, @5, @6, datetime('now', 'localtime') WHERE @1 = 'I' AND @7 = '00';
DELETE FROM cust_card WHERE DP_NUM = @2 AND JISA_CD = @3 AND @1 = 'D' AND @7 = '00';

-- procedure dbo.mbsp_s_ord_pay
-- in: 1 customer no, 2 branch, 4 destination area, 6 distance (not used); out: 5 fare. From the
-- customer's own area to the destination: the longest matching area prefixes of the branch's
-- table, else the common table, else the branch's basic fare.
SELECT COALESCE((SELECT f.PAY FROM fare f WHERE f.JISA_CD IN (@2, '')
      AND COALESCE((SELECT NULLIF(CUST_AREA_COD, '') FROM cust WHERE CUST_NO = @1), j.AREA_COD) LIKE f.START_AREA || '%'
      AND @4 LIKE f.DEST_AREA || '%'
    ORDER BY f.JISA_CD = '', length(f.START_AREA) + length(f.DEST_AREA) DESC LIMIT 1), j.ORD_PAY_BASIC, 0) AS "@5"
  FROM (SELECT 1) LEFT JOIN jisa j ON j.JISA_CD = @2;

-- procedure dbo.mbsp_m_cust_save_02
-- in: 1 customer no, 2 branch, 3 name, 4 phone, 5 address, 6 area code, 8 POI, 9/10 TM, 13 place in
-- area, 14 consignment, 15 gear, 16 mobile, 17 auto SMS; out: 11 code, 12 message. Empty text
-- and 0 keep what is stored.
SELECT CASE WHEN EXISTS (SELECT 1 FROM cust WHERE CUST_NO = @1 AND JISA_CD = @2) THEN '00' ELSE '01' END AS "@11";
SELECT CASE @11 WHEN '00' THEN '저장되었습니다.' ELSE '고객 정보가 없습니다.' END AS "@12";
UPDATE cust SET CUST_NM = COALESCE(NULLIF(@3, ''), CUST_NM), CUST_TEL1 = COALESCE(NULLIF(@4, ''), CUST_TEL1),
    CUST_LOCATION = COALESCE(NULLIF(@5, ''), CUST_LOCATION), CUST_AREA_COD = COALESCE(NULLIF(@6, ''), CUST_AREA_COD),
    POI_ID = COALESCE(NULLIF(@8, 0), POI_ID), TM_X = COALESCE(NULLIF(@9, 0), TM_X), TM_Y = COALESCE(NULLIF(@10, 0), TM_Y),
    AREA_POS_NM = COALESCE(NULLIF(@13, ''), AREA_POS_NM), TAKSONG_FLAG = @14, GEAR_TYPE = COALESCE(NULLIF(@15, ''), GEAR_TYPE),
    AUTO_SMS = COALESCE(NULLIF(@17, ''), AUTO_SMS)
  WHERE CUST_NO = @1 AND JISA_CD = @2 AND @11 = '00';

-- procedure dbo.mbsp_m_cust_push_alaram
-- in: 1 customer no, 2 branch, 3 notices, 4 allocation, 5 order change (1 on); out: 6 code, 7 message.
SELECT CASE WHEN EXISTS (SELECT 1 FROM cust WHERE CUST_NO = @1 AND JISA_CD = @2) THEN '00' ELSE '01' END AS "@6";
SELECT CASE @6 WHEN '00' THEN '알림 설정이 저장되었습니다.' ELSE '고객 정보가 없습니다.' END AS "@7";
UPDATE cust SET PUSH_ALARM_YN = @3, BECHA_PUSH_ALARM_YN = @4, ORDER_CHANGE_PUSH_ALARM_YN = @5
  WHERE CUST_NO = @1 AND JISA_CD = @2 AND @6 = '00';

-- procedure dbo.mbsp_m_cust_smart_msg
-- in: 1 phone, 2 branch, 3 notices agreed (1/0); out: 4 code, 5 message.
SELECT CASE WHEN EXISTS (SELECT 1 FROM cust WHERE CUST_HP = @1) THEN '00' ELSE '01' END AS "@4";
SELECT CASE @4 WHEN '00' THEN '' ELSE '고객 정보가 없습니다.' END AS "@5";
UPDATE cust SET PUSH_ALARM_YN = @3 WHERE CUST_HP = @1 AND @4 = '00';

-- procedure dbo.ssp_m_biz_cust_smart_msg_response
-- in: 1 message number, 2 response (03 received, 04 shown, 05 read); out: 4 code, 5 message.
INSERT INTO msg_log (KIND, KEY1, KEY2, REG_DATE) VALUES ('SMART', @1, @2, datetime('now', 'localtime'));
SELECT '00' AS "@4", '' AS "@5";

-- procedure dbo.mbsp_m_cust_response
-- in: 1 phone, 2 branch, 3 ping id, 4/5 TM; out: 6 code, 7 message.
INSERT INTO msg_log (KIND, DP_NUM, JISA_CD, KEY1, KEY2, REG_DATE)
  VALUES ('PING', @1, @2, @3, @4 || ',' || @5, datetime('now', 'localtime'));
SELECT '00' AS "@6", '' AS "@7";

-- procedure dbo.mbsp_m_cust_safe_msg_send
-- in: 0 operating day, 1 order no; out: 2 code, 3 message. The server texts the safe contact.
SELECT CASE WHEN EXISTS (SELECT 1 FROM ord WHERE OPER_DAY = @0 AND ORD_NO = @1) THEN '00' ELSE '01' END AS "@2";
SELECT CASE @2 WHEN '00' THEN '안심문자를 보냈습니다.' ELSE '오더 정보가 없습니다.' END AS "@3";
INSERT INTO msg_log (KIND, DP_NUM, JISA_CD, KEY1, KEY2, REG_DATE)
  SELECT 'SAFE', CUST_HP, JISA_CD, OPER_DAY, ORD_NO, datetime('now', 'localtime') FROM ord
  WHERE OPER_DAY = @0 AND ORD_NO = @1;

-- procedure dbo.mbsp_m_cust_tm_location_update
-- in: 1 phone, 2 branch, 3/4 TM, 5 source (0 GPS, 1 network, 2 none), 6 time of the fix.
UPDATE cust SET LAST_TM_X = @3, LAST_TM_Y = @4, LAST_AREA_GUBUN = @5,
    LAST_UPDATE = COALESCE(NULLIF(@6, ''), datetime('now', 'localtime'))
  WHERE CUST_HP = @1;

-- procedure dbo.mbsp_i_cust_agree
-- in: 1 phone, 2 terms, 3 personal information (1 agreed); out: 4 code, 5 message.
SELECT CASE WHEN @1 = '' THEN '01' WHEN @2 <> '1' OR @3 <> '1' THEN '02' ELSE '00' END AS "@4";
SELECT CASE @4 WHEN '00' THEN '' WHEN '01' THEN '전화번호가 없습니다.' ELSE '필수 약관에 모두 동의해 주세요.' END AS "@5";
INSERT OR REPLACE INTO cust_agree SELECT @1, @2, @3, datetime('now', 'localtime') WHERE @4 = '00';

-- procedure dbo.mbsp_s_cust_use_terms
SELECT USE_TERMS, PERSONAL_INFO FROM terms;

-- procedure dbo.mbsp_s_mobile_daeriyo_option
-- in: 0 branch. The branch's options, else the common ones.
SELECT BOTTOM_TITLE AS cust_bottom_title, RECOMMAND_VISIBLE AS cust_recommand_Visible,
    DESTMAP_VISIBLE AS cust_destMap_Visible, TIP_MESSAGE AS cust_tip_Message, MILEAGE_VISIBLE AS cust_mileage_Visible,
    RECOMMAND_SHOW AS cust_recommand_show, TIP_YN AS cust_tip_yn
  FROM jisa_option WHERE JISA_CD IN (@0, '') ORDER BY JISA_CD DESC LIMIT 1;

-- procedure dbo.casp_s_biz_jisa_recomment_content
-- in: 0 branch. Common texts first, the branch's own after them (a later row wins in the app).
SELECT CONTENT_TYPE, CONTENT FROM jisa_content WHERE JISA_CD IN (@0, '') ORDER BY JISA_CD, CONTENT_TYPE;

-- procedure dbo.mbsp_s_cust_memo
SELECT BIZ_MEMO_CD, BIZ_MEMO FROM memo ORDER BY BIZ_MEMO_CD;

-- procedure dbo.mbsp_s_cust_bank
SELECT BANK_CD, BANK_NM FROM bank ORDER BY BANK_CD;

-- procedure dbo.mbsp_s_cust_order_review_base_phrase
SELECT USE_MEMO FROM review_phrase ORDER BY SEQ;

-- procedure dbo.mbsp_s_area_cod_from_area_nm
-- in: 0 sido (long or short form), 1 si/gun/gu, 2 gu, 3 dong; out: 4 area code, "" when unknown.
SELECT COALESCE((SELECT AREA_COD FROM area WHERE SIDO = substr(@0, 1, 2) AND SIGUNGU = @1 AND GU = COALESCE(@2, '')
  AND DONG = @3), '') AS "@4";

-- procedure dbo.mbsp_s_cust_near_poi
-- in: 0/1 TM; out: 2 name, 3 area code, 4 "sido/si-gun-gu/gu/dong", 5 POI id of the nearest POI
-- within 2 km, left empty when there is none.
SELECT p.POI_NM AS "@2", p.AREA_COD AS "@3", a.SIDO || '/' || a.SIGUNGU || '/' || a.GU || '/' || a.DONG AS "@4",
    p.POI_ID AS "@5"
  FROM poi p JOIN area a ON a.AREA_COD = p.AREA_COD
  WHERE (p.TM_X - @0) * (p.TM_X - @0) + (p.TM_Y - @1) * (p.TM_Y - @1) <= 2000 * 2000
  ORDER BY (p.TM_X - @0) * (p.TM_X - @0) + (p.TM_Y - @1) * (p.TM_Y - @1) LIMIT 1;

-- procedure dbo.mbsp_s_jisa_tel_no_search
-- in: 1 part of a branch phone number.
SELECT JISA_CD, APP_TEL_NO FROM jisa
  WHERE USE_YN = 1 AND replace(@1, '-', '') <> '' AND APP_TEL_NO LIKE '%' || replace(@1, '-', '') || '%' ORDER BY APP_TEL_NO;

-- procedure dbo.mbsp_s_cust_jisa_recommend_area
SELECT POI_ID, SIDO FROM recommend_area ORDER BY SIDO;

-- procedure dbo.mbsp_s_cust_jisa_recommend
-- in: 1 POI of a recommend area.
SELECT JISA_CD FROM recommend_area WHERE POI_ID = @1;

-- procedure dbo.mbsp_s_biz_app_before_install
-- in: 1 phone; out: 2 code, 3 message. The branch that already holds this phone as a customer.
SELECT CASE WHEN EXISTS (SELECT 1 FROM cust WHERE CUST_HP = @1) THEN '00' ELSE '01' END AS "@2";
SELECT CASE @2 WHEN '00' THEN (SELECT b.BIZ_NM || ' ' || j.JISA_NM || '에 등록된 번호입니다. 이 업체로 설정하시겠습니까?'
    FROM cust c JOIN jisa j ON j.JISA_CD = c.JISA_CD LEFT JOIN biz b ON b.BIZ_CD = j.BIZ_CD WHERE c.CUST_HP = @1)
  ELSE '등록된 업체가 없습니다.' END AS "@3";
SELECT c.JISA_CD, j.APP_TEL_NO AS JISA_TEL, COALESCE(NULLIF(c.ROUTE_CD, ''), '00') AS ROUTE_CD,
    CAST(COALESCE(NULLIF(c.AREA_CD, 0), 17) AS TEXT) AS SELECTED_AREA
  FROM cust c JOIN jisa j ON j.JISA_CD = c.JISA_CD WHERE c.CUST_HP = @1;

-- procedure dbo.mbsp_m_cust_recommend
-- in: 0 mode (0 check, 1 save), 2 customer no, 3 branch, 4 phone, 5 recommender's phone; out: 6 code,
-- 7 message.
SELECT CASE WHEN r.CUST_NO IS NULL THEN '01' WHEN r.CUST_NO = @2 OR r.CUST_HP = @4 THEN '02'
    WHEN @0 = '1' AND NOT EXISTS (SELECT 1 FROM cust WHERE CUST_NO = @2) THEN '03'
    WHEN @0 = '1' AND (SELECT RECOMMEND_CUST_NO FROM cust WHERE CUST_NO = @2) <> '' THEN '04' ELSE '00' END AS "@6"
  FROM (SELECT 1) LEFT JOIN cust r ON r.CUST_HP = @5;
SELECT CASE @6 WHEN '00' THEN CASE @0 WHEN '1' THEN '추천인이 등록되었습니다.' ELSE '추천인을 찾았습니다.' END
  WHEN '01' THEN '등록되지 않은 추천인입니다.' WHEN '02' THEN '본인은 추천인이 될 수 없습니다.'
  WHEN '03' THEN '고객 정보가 없습니다.' ELSE '이미 추천인을 등록하셨습니다.' END AS "@7";
UPDATE cust SET RECOMMEND_CUST_NO = (SELECT CUST_NO FROM cust WHERE CUST_HP = @5), RECOMMEND_DATE = datetime('now', 'localtime')
  WHERE CUST_NO = @2 AND @0 = '1' AND @6 = '00';

-- procedure dbo.mbsp_s_biz_cust_recommend_search
-- in: 0 customer no, 1 0: the customer's recommender, then the customer / 1: whom the customer recommended.
SELECT r.CUST_NO, substr(r.CUST_HP, -4) AS CUST_HP_R4 FROM cust c JOIN cust r ON r.CUST_NO = c.RECOMMEND_CUST_NO
  WHERE c.CUST_NO = @0 AND @1 = '0'
UNION ALL SELECT CUST_NO, substr(CUST_HP, -4) FROM cust WHERE CUST_NO = @0 AND @1 = '0'
UNION ALL SELECT CUST_NO, substr(CUST_HP, -4) FROM cust WHERE RECOMMEND_CUST_NO = @0 AND @1 = '1';

-- procedure dbo.mbsp_s_cust_recommend
-- in: 0 customer no. The friends the customer recommended, with the mileage each brought.
SELECT substr(f.CUST_HP, -4) AS CUST_HP_R4, (SELECT COALESCE(SUM(m.MILEAGE_VALUE), 0) FROM mileage m
    WHERE m.CUST_NO = @0 AND m.KIND = 'R' AND m.FROM_CUST_NO = f.CUST_NO) AS MILEAGE_TOTAL
  FROM cust f WHERE f.RECOMMEND_CUST_NO = @0 ORDER BY f.RECOMMEND_DATE;

-- procedure dbo.mbsp_s_cust_recommend_mileage_list
-- in: 1/2 days, 3 customer no. Recommend rewards by day.
SELECT OPER_DAY, MILEAGE_SERVICE_NM AS MILEAGE_MEMO, COUNT(*) AS MILEAGE_CNT, SUM(MILEAGE_VALUE) AS MILEAGE_SUM
  FROM mileage WHERE CUST_NO = @3 AND KIND = 'R' AND OPER_DAY BETWEEN @1 AND @2
  GROUP BY OPER_DAY, MILEAGE_SERVICE_NM ORDER BY OPER_DAY DESC;

-- procedure dbo.mbsp_s_cust_mileage_01
-- in: 1 branch, 2 customer no; out: 3 balance, 4 balance the app may use, 5 withdrawal unit, 6 most per
-- withdrawal (7, 8 expiry: none).
SELECT COALESCE(SUM(MILEAGE_VALUE), 0) AS "@3", COALESCE(SUM(MILEAGE_VALUE), 0) AS "@4" FROM mileage WHERE CUST_NO = @2;
SELECT OUT_UNIT AS "@5", OUT_MAX AS "@6" FROM jisa WHERE JISA_CD = @1;

-- procedure dbo.mbsp_s_cust_mileage_list_02
-- in: 1/2 days, 4 customer no. Each entry with the balance after it, newest first.
SELECT m.MILEAGE_SERVICE_NM, m.MILEAGE_VALUE, (SELECT SUM(t.MILEAGE_VALUE) FROM mileage t
    WHERE t.CUST_NO = m.CUST_NO AND t.SEQ <= m.SEQ) AS MILEAGE_TOTAL, m.REG_DATE
  FROM mileage m WHERE m.CUST_NO = @4 AND m.OPER_DAY BETWEEN @1 AND @2 ORDER BY m.SEQ DESC;

-- procedure dbo.mbsp_s_cust_mileage_notice_01
-- in: 1 branch; out: 2 the branch's withdrawal notice.
SELECT MILEAGE_NOTICE AS "@2" FROM jisa WHERE JISA_CD = @1;

-- procedure dbo.mbsp_m_cust_mileage_out_check_01
-- in: 1 customer no, 2 branch, 3 phone, 4 amount, 5 serial, 6 model, 7..10 bank code/name, account
-- no/holder; out: 11 date, 12 time (the request's key), 13 code, 14 message.
SELECT CASE WHEN j.JISA_CD IS NULL THEN '01' WHEN @4 <= 0 THEN '02'
    WHEN @4 > (SELECT COALESCE(SUM(MILEAGE_VALUE), 0) FROM mileage WHERE CUST_NO = @1) THEN '03'
    WHEN @4 % j.OUT_UNIT <> 0 THEN '04' WHEN @4 > j.OUT_MAX THEN '05' ELSE '00' END AS "@13",
  CASE WHEN j.JISA_CD IS NULL THEN '등록되지 않은 업체입니다.' WHEN @4 <= 0 THEN '출금할 금액을 정해 주세요.'
    WHEN @4 > (SELECT COALESCE(SUM(MILEAGE_VALUE), 0) FROM mileage WHERE CUST_NO = @1)
      THEN '출금할 금액이 마일리지 잔액(' || (SELECT COALESCE(SUM(MILEAGE_VALUE), 0) FROM mileage WHERE CUST_NO = @1) || '점)보다 많습니다.'
    WHEN @4 % j.OUT_UNIT <> 0 THEN '출금은 ' || j.OUT_UNIT || '원 단위로 할 수 있습니다.'
    WHEN @4 > j.OUT_MAX THEN '한 번에 ' || j.OUT_MAX || '원까지 출금할 수 있습니다.' ELSE '' END AS "@14"
  FROM (SELECT 1) LEFT JOIN jisa j ON j.JISA_CD = @2;
INSERT INTO mileage_out (CUST_NO, JISA_CD, DP_NUM, AMT, ACC_FEE, SERIAL, MODEL, BANK_CD, BANK_NM, ACC_NO, ACC_NM, AUTH_DATE,
    AUTH_TIME, STATE)
  SELECT @1, @2, @3, @4, OUT_FEE, @5, @6, @7, @8, @9, @10, strftime('%Y%m%d', 'now', 'localtime'),
    strftime('%H%M%S', 'now', 'localtime'), 'C'
  FROM jisa WHERE JISA_CD = @2 AND @13 = '00';
SELECT AUTH_DATE AS "@11", AUTH_TIME AS "@12" FROM mileage_out WHERE SEQ = last_insert_rowid() AND @13 = '00';

-- procedure dbo.mbsp_m_cust_mileage_out_auth_number_request_01
-- in: 1 branch, 2/3 the request's date and time; out: 4 auth number, 5 left empty (the code goes
-- to the customer by SMS alone and is checked by mbsp_m_cust_mileage_out_request_01), 6 code, 7 message.
SELECT CASE WHEN EXISTS (SELECT 1 FROM mileage_out WHERE JISA_CD = @1 AND AUTH_DATE = @2 AND AUTH_TIME = @3
    AND STATE IN ('C', 'A')) THEN '00' ELSE '01' END AS "@6";
UPDATE mileage_out SET AUTH_NO = CAST(SEQ AS TEXT), AUTH_CODE = printf('%06d', abs(random() % 1000000)), STATE = 'A'
  WHERE SEQ = (SELECT MAX(SEQ) FROM mileage_out WHERE JISA_CD = @1 AND AUTH_DATE = @2 AND AUTH_TIME = @3
    AND STATE IN ('C', 'A')) AND @6 = '00';
SELECT AUTH_NO AS "@4" FROM mileage_out
  WHERE SEQ = (SELECT MAX(SEQ) FROM mileage_out WHERE JISA_CD = @1 AND AUTH_DATE = @2 AND AUTH_TIME = @3 AND STATE = 'A')
    AND @6 = '00';
SELECT CASE @6 WHEN '00' THEN '인증번호를 문자로 보냈습니다. 받으신 인증번호를 입력해 주세요.'
  ELSE '출금 요청 정보가 없습니다. 처음부터 다시 해 주세요.' END AS "@7";

-- procedure dbo.mbsp_m_cust_mileage_out_request_01
-- in: 1 customer no, 2 branch, 3 amount, 10/11 the request's date and time, 12 auth number, 13 code
-- typed; out: 14 code, 15 message. Takes the amount off the mileage and books the withdrawal.
SELECT CASE WHEN r.SEQ IS NULL THEN '01' WHEN r.AUTH_CODE <> @13 THEN '02' WHEN r.AMT <> @3 THEN '03'
    WHEN r.AMT > (SELECT COALESCE(SUM(MILEAGE_VALUE), 0) FROM mileage WHERE CUST_NO = @1) THEN '04' ELSE '00' END AS "@14"
  FROM (SELECT 1) LEFT JOIN mileage_out r ON r.SEQ = (SELECT MAX(SEQ) FROM mileage_out WHERE CUST_NO = @1 AND JISA_CD = @2
    AND AUTH_DATE = @10 AND AUTH_TIME = @11 AND AUTH_NO = @12 AND STATE = 'A');
SELECT CASE @14 WHEN '00' THEN '출금 신청이 끝났습니다.' WHEN '01' THEN '출금 요청 정보가 없습니다.'
  WHEN '02' THEN 'SMS 인증번호가 맞지 않습니다.' WHEN '03' THEN '인증받은 출금 금액과 다릅니다.'
  ELSE '마일리지 잔액이 부족합니다.' END AS "@15";
INSERT INTO mileage (CUST_NO, JISA_CD, KIND, MILEAGE_SERVICE_NM, MILEAGE_VALUE, OPER_DAY, REG_DATE)
  SELECT @1, @2, 'W', '마일리지 출금', -@3, strftime('%Y%m%d', 'now', 'localtime'), datetime('now', 'localtime')
  WHERE @14 = '00';
UPDATE mileage_out SET STATE = 'R', ACC_DATE = datetime('now', 'localtime')
  WHERE CUST_NO = @1 AND JISA_CD = @2 AND AUTH_DATE = @10 AND AUTH_TIME = @11 AND AUTH_NO = @12 AND STATE = 'A' AND @14 = '00';

-- procedure dbo.mbsp_s_cust_mileage_out_list_01
-- in: 1/2 days, 3 branch, 4 customer no. Booked withdrawals, newest first.
SELECT ACC_DATE, AMT, ACC_FEE, BANK_NM, ACC_NO, ACC_NM FROM mileage_out
  WHERE CUST_NO = @4 AND JISA_CD = @3 AND STATE = 'R' AND replace(substr(ACC_DATE, 1, 10), '-', '') BETWEEN @1 AND @2
  ORDER BY SEQ DESC;

-- procedure dbo.mbsp_s_cust_old_order_list
-- in: 0 branch, 1 customer no. Finished rides, newest first.
SELECT o.OPER_DAY, o.ORD_NO, o.ORD_DATE, o.END_DATE, o.ORD_START, o.ORD_LOCAL,
    CASE o.CARD_YN WHEN '1' THEN '카드' WHEN '2' THEN '마일리지' ELSE '현금' END AS ORD_PAYGB, o.ORD_PAY, o.TIP_PAY,
    CASE WHEN o.CARD_YN = '1' AND length(o.CARD_NO) >= 8 THEN substr(o.CARD_NO, 1, 4) || '-****-****-' || substr(o.CARD_NO, -4)
      ELSE '' END AS CARD_INFO,
    o.DRIV_HP, o.START_AREA_COD, o.START_TM_X_POS, o.START_TM_Y_POS, o.START_POI_ID,
    COALESCE(NULLIF(sa.GU, ''), sa.SIGUNGU) || ' ' || sa.DONG AS START_AREA_NM, o.MAP_SPOS_LNM, o.DEST_AREA_COD,
    o.LOCAL_TM_X_POS, o.LOCAL_TM_Y_POS, o.LOCAL_POI_ID, COALESCE(NULLIF(da.GU, ''), da.SIGUNGU) || ' ' || da.DONG AS LOCAL_AREA_NM,
    o.MAP_EPOS_LNM, o.REVIEW_YN
  FROM ord o LEFT JOIN area sa ON sa.AREA_COD = o.START_AREA_COD LEFT JOIN area da ON da.AREA_COD = o.DEST_AREA_COD
  WHERE o.JISA_CD = @0 AND o.CUST_NO = @1 AND o.ORD_SENDST = '05' ORDER BY o.ORD_DATE DESC;

-- procedure dbo.mbsp_s_cust_old_order_sum_01
-- in: 1/2 days, 3 branch, 4 customer no. Finished rides by day.
SELECT OPER_DAY AS ORD_DAY, SUM(ORD_PAY) AS TOTAL_ORD_PAY, COUNT(*) AS TOTAL_ORD_CNT FROM ord
  WHERE JISA_CD = @3 AND CUST_NO = @4 AND ORD_SENDST = '05' AND OPER_DAY BETWEEN @1 AND @2
  GROUP BY OPER_DAY ORDER BY OPER_DAY;

-- procedure dbo.mbsp_s_cust_old_order_detail_01
-- in: 1/2 days, 3 branch, 4 customer no. The customer's orders of those days with their state.
SELECT ORD_SENDST, ORD_LOCAL, ORD_PAY, ORD_DATE FROM ord
  WHERE JISA_CD = @3 AND CUST_NO = @4 AND COALESCE(ORD_FUNC, '') <> '1' AND OPER_DAY BETWEEN @1 AND @2 ORDER BY ORD_DATE DESC;

-- procedure dbo.mbsp_s_cust_order_review
-- in: 0 branch, 1 customer no, 2 operating day, 3 order no.
SELECT o.END_DATE AS ORD_END_DATE, COALESCE(NULLIF(sa.GU, ''), sa.SIGUNGU) || ' ' || sa.DONG AS START_AREA_NM,
    COALESCE(NULLIF(da.GU, ''), da.SIGUNGU) || ' ' || da.DONG AS DEST_AREA_NM, o.ORD_PAY
  FROM ord o LEFT JOIN area sa ON sa.AREA_COD = o.START_AREA_COD LEFT JOIN area da ON da.AREA_COD = o.DEST_AREA_COD
  WHERE o.JISA_CD = @0 AND o.CUST_NO = @1 AND o.OPER_DAY = @2 AND o.ORD_NO = @3;
