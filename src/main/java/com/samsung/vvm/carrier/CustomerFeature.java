/*
 * Finds the sales code in a customer XML document for a network given by MCC/MNC and an optional
 * GID1. It builds on the shared XML loader, which parses the document when constructed.
 * getInstance() returns one process-wide instance built from the default file locations, while
 * getInstance(path) keeps one cached instance and rebuilds it whenever a different directory is
 * passed. getNetworkName walks GeneralInfo, reads its SalesCode, then scans the NetworkInfo
 * entries for a match and returns that sales code.
 */
package com.samsung.vvm.carrier;

import android.text.TextUtils;
import android.util.Log;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/*
 * This class provides conversion between network name and sales code matched with network name. Its a singleton class.
 */
public class CustomerFeature extends CustomerFeatureCommon {
    private static final String TAG = "UnifiedVVM_CustomerFeature";

    /**
     * The holder class defers creating the default instance until getInstance() first touches it,
     * relying on class initialisation to build it once.
     */
    private static class SingletonHolder {
        private final static CustomerFeature instance = new CustomerFeature();
        private static CustomerFeature cachedInstance = null;
        private static String cachedOmcNwPath = null;
    }

    private CustomerFeature() {
        super();
    }

    private CustomerFeature(String omcNwPath) {
        super(omcNwPath);
    }

    public static CustomerFeature getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Returns null for a null or empty path. Only the last path is remembered: calling with A,
     * then B, then A again parses a document three times.
     */
    public static CustomerFeature getInstance(String omcNwPath) {
        if (TextUtils.isEmpty(omcNwPath)) {
            return null;
        }
        Log.i(TAG, "getInstance : omcNwPath =" + omcNwPath);
        if (SingletonHolder.cachedInstance == null
                || TextUtils.isEmpty(SingletonHolder.cachedOmcNwPath)
                || !SingletonHolder.cachedOmcNwPath.equals(omcNwPath)) {
            SingletonHolder.cachedInstance = new CustomerFeature(omcNwPath);
            SingletonHolder.cachedOmcNwPath = omcNwPath;
        }
        return SingletonHolder.cachedInstance;
    }

    /*
     * Gets matched sales code of network name. If a GID1 is given and the network has a SubsetCode, the GID1 must start with it.
     */
    public String getNetworkName(String netOpTxt, String gid1) {
        String logPrefix = "getNetworkName: ";
        Log.i(TAG, logPrefix + "MCCMNC = " + netOpTxt + "  gid1 = " + gid1);
        // Every missing piece along the path, from an empty MCC/MNC onwards, logs the reason and
        // yields null.
        if (netOpTxt == null || TextUtils.isEmpty(netOpTxt)) {
            logPrefix += "MCCMNC is null";
            Log.i(TAG, logPrefix);
            return null;
        }
        Node nodeGeneralInfo = search("GeneralInfo");
        if (nodeGeneralInfo == null) {
            logPrefix += "No GenralInfo node";
            Log.i(TAG, logPrefix);
            return null;
        }
        // The sales code comes from GeneralInfo itself, not from the matching NetworkInfo entry,
        // so every match returns the same value.
        Node nodeSalesCode = CustomerFeatureCommon.search(nodeGeneralInfo, "SalesCode");
        if (nodeSalesCode == null) {
            logPrefix += "No SalesCode node";
            Log.i(TAG, logPrefix);
            return null;
        }
        Log.i(TAG, "SalesCode: " + CustomerFeatureCommon.getValue(nodeSalesCode));

        // filterChildNodes copies only the NetworkInfo children into a detached element, so the
        // loop sees just those entries in document order and the first that matches wins.
        NodeList nodesCarrier = filterChildNodes(nodeGeneralInfo,
                "NetworkInfo");
        if (nodesCarrier == null) {
            logPrefix += "No NetworkInfo node";
            Log.i(TAG, logPrefix);
            return null;
        }
        for (int i = 0; i < (int) nodesCarrier.getLength(); i++) {
            Node nodeMccmnc = CustomerFeatureCommon.search(nodesCarrier.item(i), "MCCMNC");
            // A missing MCCMNC node gives a null value, which equals treats as no match.
            if (netOpTxt.equals(CustomerFeatureCommon.getValue(nodeMccmnc))) {
                Node nodeGid1 = null;
                // SubsetCode is consulted only when a GID1 is given; with no GID1, an entry with
                // the right MCC/MNC matches even if it has a subset code.
                if(!TextUtils.isEmpty(gid1)){
                     nodeGid1 = CustomerFeatureCommon.search(nodesCarrier.item(i), "SubsetCode");
                }
                boolean isGid1 = false;
                if (nodeGid1 != null) {
                    String strGid1 = CustomerFeatureCommon.getValue(nodeGid1);
                    if(strGid1 == null) {
                        // A SubsetCode element with no text skips this entry.
                        continue;
                    }
                    int lenGid1 = strGid1.length();
                    // Case-insensitive prefix match: SubsetCode "4A" accepts GID1 "4a01" but not
                    // "4B01", and a GID1 shorter than the code, such as "4", leaves isGid1 false.
                    if (gid1.length() >= lenGid1) {
                        isGid1 = gid1.substring(0, lenGid1).equalsIgnoreCase(strGid1);
                    }
                }
                if (nodeGid1 != null && !isGid1) {
                    continue;
                }

                Log.i(TAG, "getNetworkName: Found matched network name by " + netOpTxt);
                Log.i(TAG, "NetworkName: "
                        + CustomerFeatureCommon.getValue(CustomerFeatureCommon.search(nodesCarrier.item(i),
                        "NetworkName")));
                Log.i(TAG, "SalesCode: " + CustomerFeatureCommon.getValue(nodeSalesCode));
                return CustomerFeatureCommon.getValue(nodeSalesCode);
            }
        }
        return null;
    }

}
