/*
 * Loads a customer XML configuration into a DOM document and offers lookups by dotted element
 * path. The no-argument constructor tries customer.xml in the directory named by the
 * persist.sys.omc_path system property, then /data/omc, then /system/csc. The path constructor
 * uses customer.xml under the given directory and falls back to that same search when the file is
 * absent. The document is the only instance state; a failed parse leaves it null, so search,
 * getString and filterChildNodes return null and getInt and getBoolean return their defaults.
 * toBundle serialises the whole document to XML text.
 */
package com.samsung.vvm.carrier;

import android.os.Bundle;
import android.os.SemSystemProperties;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.util.StringTokenizer;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class CustomerFeatureCommon {
    private final static String TAG = "UnifiedVVM_CustomerFeatureCommon";

    /**
     * Null when no file could be parsed; search and filterChildNodes check for this and return
     * null.
     */
    private Document document;

    CustomerFeatureCommon() {
        initDocument();
    }

    CustomerFeatureCommon(String omcPath) {
        String omcNwPath = getOmcCustomerNwPath(omcPath);
        if (!TextUtils.isEmpty(omcNwPath) && new File(omcNwPath).exists()) {
            document = load(omcNwPath);
        } else {
            initDocument();
        }
    }

    /**
     * Appends customer.xml to the given directory, so "dir" becomes "dir/customer.xml"; an empty
     * path gives null.
     */
    private String getOmcCustomerNwPath(String omcPath) {
        String omcCustomerNwPath = null;
        if (TextUtils.isEmpty(omcPath)) {
            Log.i(TAG, "getOmcCustomerNwPath : empty omc path");
            return omcCustomerNwPath;
        }
        Log.i(TAG, "getOmcCustomerNwPath : got omc  path : " + omcPath);
        omcCustomerNwPath = omcPath + "/" + "customer.xml";
        return omcCustomerNwPath;
    }

    private String getOmcCustomerPath() {
        String omcCustomerPath = null;
        String omcPath = SemSystemProperties.get("persist.sys.omc_path");
        Log.i(TAG, "omcPath: " + omcPath);
        if (TextUtils.isEmpty(omcPath)) {
            Log.i(TAG, "getOmcCustomerPath : empty omc path");
            return omcCustomerPath;
        }
        Log.i(TAG, "getOmcCustomerPath : got omc  path : " + omcPath);
        omcCustomerPath = omcPath + "/" + "customer.xml";
        return omcCustomerPath;
    }

    private void initDocument() {
        Log.i(TAG,"initDocument");
        String omcPath = getOmcCustomerPath();
        // Falls back when the property is unset or its file is missing; the /system/csc file is
        // loaded without an existence check, so load logs and returns null if it is absent.
        if (TextUtils.isEmpty(omcPath) || !new File(omcPath).exists()) {
            if (new File("/data/omc/customer.xml").exists()) {
                document = load("/data/omc/customer.xml");
            } else {
                document = load("/system/csc/customer.xml");
            }
        } else {
            document = load(omcPath);
        }
    }

    /**
     * Concatenates the values of all child nodes when there are several, for example text split by
     * a CDATA section; with a single child it returns that child's value, and an empty element
     * gives null.
     */
    public static String getValue(Node node) {
        if (node != null) {
            if (node.getChildNodes().getLength() > 1) {
                StringBuilder text = new StringBuilder();
                int count = node.getChildNodes().getLength();
                for (int i = 0; i < count; i++) {
                    text.append(node.getChildNodes().item(i).getNodeValue());
                }
                return text.toString();
            } else {
                return node.getFirstChild() != null ? node.getFirstChild().getNodeValue() : null;
            }
        }
        return null;
    }

    /**
     * Checks direct children only and returns the first whose name matches; it does not descend
     * further.
     */
    protected static Node search(Node n, String name) {
        if (n == null) {
            return null;
        }
        NodeList children = n.getChildNodes();
        if (children != null) {
            int len = children.getLength();
            for (int i = 0; i < len; i++) {
                Node c = children.item(i);
                if (c.getNodeName().equals(name)) {
                    return c;
                }
            }
        }
        return null;
    }

    /**
     * Builds a detached element named like root in this document and appends deep clones of the
     * matching children, so the returned list does not affect the original tree. Any outer failure
     * returns null, while a failed append is logged and that child is skipped.
     */
    NodeList filterChildNodes(Node root, String name) {
        if (root == null || document == null) {
            return null;
        }
        try {
            Element node = document.createElement(root.getNodeName());
            NodeList children = root.getChildNodes();
            if (children != null) {
                int len = children.getLength();
                for (int i = 0; i < len; i++) {
                    Node c = children.item(i);
                    if (c.getNodeName().equals(name)) {
                        try {
                            node.appendChild(c.cloneNode(true));
                        } catch (Exception e) {
                            Log.e(TAG, "Exception : " + e.getMessage());
                        }
                    }
                }
            }
            return node.getChildNodes();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Case-sensitive: "on" or "auto" gives true, "off" or "manual" gives false, and anything else,
     * including a missing node, gives dflt.
     */
    protected boolean getBoolean(String name, boolean dflt) {
        String r = getString(name);
        if ("on".equals(r) || "auto".equals(r)) {
            return true;
        } else if ("off".equals(r) || "manual".equals(r)) {
            return false;
        } else {
            return dflt;
        }
    }

    /**
     * A missing or empty value gives dflt, as does text that is not a decimal int, such as "12a",
     * after its stack trace is printed.
     */
    public int getInt(String name, int dflt) {
        try {
            String r = getString(name);
            if (!TextUtils.isEmpty(r)) {
                return Integer.parseInt(r);
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return dflt;
    }

    /**
     * Only the first child's value is read, so unlike getValue this returns just the first piece
     * of text split across several children.
     */
    public String getString(String name) {
        Node node = search(name);
        Node child = node != null ? node.getFirstChild() : null;
        return child != null ? child.getNodeValue() : null;
    }

    /**
     * Returns null when the parser cannot be built, the file is absent, or parsing fails; each
     * case logs its message once at the end.
     */
    protected Document load(String path) {
        String msg = "[CONFIG]ParserConfigurationException is occured";
        DocumentBuilder builder;
        try {
            builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
        } catch (ParserConfigurationException e) {
            Log.e(TAG, msg);
            return null;
        }
        File file = new File(path);
        if (file.exists()) {
            try {
                Log.i(TAG, "mDocument parse begin");
                Document doc = builder.parse(file);
                Log.i(TAG, "[CONFIG]load done form : " + path);
                Log.i(TAG, "mDocument parse end");
                return doc;
            } catch (SAXException | IOException e) {
                msg = "Exception : " + e.getMessage();
            }
        } else {
            msg = "File didn't exist";
        }
        Log.e(TAG, msg);
        return null;
    }

    /*
     * Walks the document from its root along a dot-separated path of node names.
     */
    protected Node search(String name) {
        if (name == null || document == null) {
            return null;
        }
        Node node = document.getDocumentElement();
        // Tokens start below the root element: "GeneralInfo.SalesCode" finds the root's
        // GeneralInfo child and then its SalesCode child, and the root's own name is not part of
        // the path. An empty string has no tokens and returns the root itself.
        StringTokenizer tokens = new StringTokenizer(name, ".");
        while (tokens.hasMoreTokens()) {
            String token = tokens.nextToken();
            // Returns null as soon as a step has no matching child.
            if ( node != null) {
                node = search(node, token);
            } else {
                return null;
            }
        }
        return node;
    }

    public Bundle toBundle() {
        Source source = new DOMSource(document);
        StringWriter stringWriter = new StringWriter();
        Result result = new StreamResult(stringWriter);
        Transformer transformer;
        try {
            transformer = TransformerFactory.newInstance().newTransformer();
            // If the transform fails, the bundle still carries whatever text was written, possibly
            // an empty string.
            transformer.transform(source, result);
        } catch (TransformerException e) {
            Log.e(TAG, "Exception : " + e.getMessage());
        }
        Bundle bundle = new Bundle();
        bundle.putString("CustomerFeature", stringWriter.toString());
        return bundle;
    }
}
