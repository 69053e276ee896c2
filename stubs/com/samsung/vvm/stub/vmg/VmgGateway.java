// Stands in for the carrier's voicemail gateway (VMG, pref vmg_url) and its self-provisioning pages (SPG, pref spgurl), on 127.0.0.1 only.
package com.samsung.vvm.stub.vmg;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * A billing gateway that keeps one line per MDN: its plan (BVVM basic, PVVM premium, PVVM_FT
 * free trial) and whether it is paid. Every line starts basic and unpaid. Premium is offered to any
 * line not on it (poeligible), the free trial only to a paid basic line that never had it
 * (fteligible); a plan request on the SPG page changes an unpaid line only when it moves down to
 * basic. Every line is unpaid here; only a test's subclass answers otherwise ({@link #isPaid}).
 *
 * <p>VMG: POST of a VMGVVMRequest (transactionid, mdn, operation) to {@link #VMG_PATH}, answered
 * with a VMGVVMResponse carrying the same transactionid. SPG: {@link #SPG_PATH}, with VZW_MDN and
 * VZW_SERVICE as query parameters (the browser) or headers (the subscription request).
 */
public class VmgGateway {
    public static final String VMG_PATH = "/VMGIMS/VMServices";
    public static final String SPG_PATH = "/newSelfProvisioning/SelfProvisioning";
    public static final String BASIC = "BVVM";
    public static final String PREMIUM = "PVVM";
    public static final String FREE_TRIAL = "PVVM_FT";
    private static final int FREE_TRIAL_DAYS = 30;
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("MM/dd/yyyy");

    private static final class Line {
        String mPlan = BASIC;
        boolean mTrialUsed;
        LocalDate mTrialStart;
    }

    private final Map<String, Line> mLines = new HashMap<>();
    private final List<String> mOperations = new ArrayList<>();
    private String mTcVersion = "2.0";
    private String mTcText = "Visual voicemail terms and conditions.";
    private HttpServer mServer;

    /** Listens on 127.0.0.1 at port (0 picks a free one) and returns the bound port. */
    public synchronized int start(int port) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mServer.createContext(VMG_PATH, this::serveVmg);
        mServer.createContext(SPG_PATH, this::serveSpg);
        mServer.start();
        return mServer.getAddress().getPort();
    }

    public synchronized void stop() {
        if (mServer != null) mServer.stop(0);
    }

    /** The value for the STATUS SMS field vmg_url. */
    public synchronized String getVmgUrl() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + VMG_PATH;
    }

    public synchronized String getSpgUrl() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + SPG_PATH;
    }

    public synchronized String getPlan(String mdn) {
        return line(mdn).mPlan;
    }

    /** Whether the line has a payment method on file: never, for this billing stand-in. */
    protected boolean isPaid(String mdn) {
        return false;
    }

    public synchronized void setTerms(String version, String text) {
        mTcVersion = version;
        mTcText = text;
    }

    /** The VMG operations and SPG plan requests received, in order. */
    public synchronized List<String> getOperations() {
        return new ArrayList<>(mOperations);
    }

    private Line line(String mdn) {
        return mLines.computeIfAbsent(mdn == null ? "" : mdn, k -> new Line());
    }

    private void serveVmg(HttpExchange exchange) throws IOException {
        String body;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setExpandEntityReferences(false);
            Document request = factory.newDocumentBuilder().parse(exchange.getRequestBody());
            body = answer(text(request, "transactionid"), text(request, "mdn"), text(request, "operation"));
        } catch (Exception e) {
            reply(exchange, 400, "text/plain", "bad request: " + e.getMessage());
            return;
        }
        reply(exchange, 200, "application/xml; charset=utf-8", body);
    }

    private synchronized String answer(String transactionId, String mdn, String operation) {
        mOperations.add(operation);
        Line line = line(mdn);
        StringBuilder fields = new StringBuilder();
        int code = 200;
        switch (String.valueOf(operation)) {
            case "checkEligibility":
                field(fields, "servicename", line.mPlan);
                field(fields, "fteligible", isPaid(mdn) && BASIC.equals(line.mPlan) && !line.mTrialUsed ? "Y" : "N");
                field(fields, "poeligible", PREMIUM.equals(line.mPlan) ? "N" : "Y");
                field(fields, "spgurl", getSpgUrl());
                break;
            case "retrieveSPGURL":
                field(fields, "spgurl", getSpgUrl());
                break;
            case "retrieveTCVersion":
                field(fields, "tcversion", mTcVersion);
                field(fields, "spgurl", getSpgUrl());
                break;
            case "retrieveTCText":
                field(fields, "tcversion", mTcVersion);
                field(fields, "tctext", mTcText);
                break;
            case "retrieveFTNumOfDays":
                if (FREE_TRIAL.equals(line.mPlan)) {
                    LocalDate end = line.mTrialStart.plusDays(FREE_TRIAL_DAYS);
                    field(fields, "numofdaysleft", String.valueOf(Math.max(0, ChronoUnit.DAYS.between(LocalDate.now(), end))));
                    field(fields, "ftstartdate", DATE.format(line.mTrialStart));
                    field(fields, "ftenddate", DATE.format(end));
                } else {
                    field(fields, "numofdaysleft", "0");
                }
                break;
            default:
                code = 400;
        }
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><VMGVVMResponse><MessageHeader><transactionid>" + escape(transactionId)
                + "</transactionid></MessageHeader><MessageBody><responsecode>" + code + "</responsecode><responsedesc>"
                + (code == 200 ? "Success" : "Unknown operation") + "</responsedesc>" + fields + "</MessageBody></VMGVVMResponse>";
    }

    /** The plan page: the browser GETs it with query parameters, the subscription request POSTs headers and gets back the page URL. */
    private void serveSpg(HttpExchange exchange) throws IOException {
        Map<String, String> params = query(exchange.getRequestURI());
        String mdn = params.getOrDefault("VZW_MDN", exchange.getRequestHeaders().getFirst("VZW_MDN"));
        String service = params.getOrDefault("VZW_SERVICE", exchange.getRequestHeaders().getFirst("VZW_SERVICE"));
        String plan = requestPlan(mdn, service);
        if ("POST".equals(exchange.getRequestMethod())) {
            exchange.getRequestBody().readAllBytes();
            reply(exchange, 200, "text/plain", getSpgUrl() + "?VZW_MDN=" + (mdn == null ? "" : mdn) + "&VZW_SERVICE=" + plan);
        } else {
            reply(exchange, 200, "text/html; charset=utf-8", "<html><body><p id=\"plan\">" + plan + "</p>"
                    + (service != null && !service.equals(plan) ? "<p id=\"payment\">Payment required for " + escape(service) + "</p>" : "")
                    + "</body></html>");
        }
    }

    /** Applies a plan request: a paid line gets any plan, an unpaid one only a move down to basic. Returns the line's plan. */
    private synchronized String requestPlan(String mdn, String service) {
        Line line = line(mdn);
        if (service == null) return line.mPlan;
        mOperations.add("subscription " + service);
        boolean known = BASIC.equals(service) || PREMIUM.equals(service) || FREE_TRIAL.equals(service);
        boolean trialAllowed = !FREE_TRIAL.equals(service) || (!line.mTrialUsed && BASIC.equals(line.mPlan));
        if (known && trialAllowed && (isPaid(mdn) || BASIC.equals(service))) {
            if (FREE_TRIAL.equals(service)) {
                line.mTrialUsed = true;
                line.mTrialStart = LocalDate.now();
            }
            line.mPlan = service;
        }
        return line.mPlan;
    }

    private static void field(StringBuilder sb, String name, String value) {
        sb.append('<').append(name).append('>').append(escape(value)).append("</").append(name).append('>');
    }

    private static String text(Document doc, String tag) {
        Node node = doc.getElementsByTagName(tag).item(0);
        return node == null ? null : node.getTextContent().trim();
    }

    private static Map<String, String> query(URI uri) {
        Map<String, String> params = new HashMap<>();
        String raw = uri.getRawQuery();
        if (raw == null) return params;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    private static String escape(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static void reply(HttpExchange exchange, int code, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
