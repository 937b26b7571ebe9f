// Stand-in for the branches' notice site (notice.example), which can't be had here: an HTTP server on this machine
// (the JDK's com.sun.net.httpserver) with the two pages StaticObj.buildAddPageCheckUrlString and
// buildAddPageUrlString name. The check page answers <result>Y</result> for a branch that runs an ad page and
// <result>N</result> for any other; the ad page is that branch's page for the customer. Which branches run one is
// this stand-in's own setting: the system property notice.adpage, a comma-separated list of branch codes.
// Alone: java -cp <classes> com.lanrolix.stub.NoticeServer [port]; the app finds it through the system
// property notice.server=http://127.0.0.1:<port>/
package com.lanrolix.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NoticeServer {

    private static HttpServer server;

    public static synchronized int start(int port) throws IOException {
        stop();
        server = BoardServer.listen(port, new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                serve(ex);
            }
        });
        return server.getAddress().getPort();
    }

    public static synchronized void stop() {
        if (server != null) server.stop(0);
        server = null;
    }

    public static void main(String[] args) throws IOException {
        int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 8082);
        System.out.println("notice.server=http://127.0.0.1:" + port + "/");
    }

    /** True when the branch is one of the notice.adpage setting's. */
    static boolean runsAdPage(String branch) {
        return Arrays.asList(System.getProperty("notice.adpage", "").split(",")).contains(branch);
    }

    private static void serve(HttpExchange ex) throws IOException {
        Map<String, List<String>> q = new HashMap<>();
        BoardServer.parseForm(ex.getRequestURI().getRawQuery(), q);
        String path = ex.getRequestURI().getPath();
        String branch = value(q, "JisaCd");
        if (path.equals("/Common/BoardMobileIF.aspx")) {
            BoardServer.send(ex, 200, "text/xml", "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<check><result>"
                    + (runsAdPage(branch) ? "Y" : "N") + "</result></check>");
        } else if (path.equals("/Common/BoardMobile.aspx") && runsAdPage(branch)) {
            BoardServer.send(ex, 200, "text/html", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + escape(branch)
                    + "</title></head><body><h1>" + escape(branch) + " 지사 소식</h1><p>" + escape(value(q, "CustHP"))
                    + " 고객님의 마일리지: " + escape(value(q, "CustMile")) + "점</p></body></html>");
        } else {
            BoardServer.send(ex, 404, "text/plain", "no such page");
        }
    }

    private static String value(Map<String, List<String>> q, String name) {
        List<String> v = q.get(name);
        return v == null || v.isEmpty() ? "" : v.get(0);
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
