/*
 * Collects the text of XML elements for VMG responses as a SAX handler. Character data is appended
 * to the shared buffer mVal until resetValue replaces it. Nothing in this class clears the buffer
 * at element boundaries, so callers must reset it between elements. In debug builds, start and end
 * events are logged along with the buffer. mRespInfo starts null, nothing here assigns it, and
 * getRespInfo returns whatever it holds after parsing.
 */
package com.samsung.vvm.carrier.vzw.volte.vmg.parser;

import com.samsung.vvm.carrier.vzw.volte.vmg.VmgResponseInfo;
import com.samsung.vvm.debug.Debug;
import com.samsung.vvm.utils.Log;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Base Parser class for VMG responses.
 */
public class BaseVmgParser extends DefaultHandler {
    /**
     * Log tag.
     */
    protected static String TAG = "UnifiedVVM_BaseVmgParser";

    /**
     * Stores data for each tag between a start and end tag.
     */
    protected StringBuilder mVal = new StringBuilder();

    /**
     * Contains all the response parsed.
     */
    protected VmgResponseInfo mRespInfo = null;

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        super.characters(ch, start, length);
        // SAX may split one text node across several characters calls, so appending keeps the
        // whole value; "12" delivered as "1" then "2" ends up as "12".
        mVal.append(new String(ch, start, length));
        if (Debug.DEBUG) Log.i(TAG, "characters mVal=" + mVal);
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        super.endElement(uri, localName, qName);
        if (Debug.DEBUG) {
            Log.i(TAG, "endElement uri=" + uri + " localName=" + localName + " qName=" + qName
                    + " mVal=" + mVal);
        }
    }

    @Override
    public void error(SAXParseException e) throws SAXException {
        // DefaultHandler.error does nothing, so parsing goes on after a recoverable error.
        super.error(e);
        Log.i(TAG, " Normal Error : " + e.getMessage() + ">> Cotinue parsing");
    }

    @Override
    public void fatalError(SAXParseException e) throws SAXException {
        // DefaultHandler.fatalError throws the exception it is given, which ends the parse.
        super.fatalError(e);
        Log.i(TAG, " Fatal Error.:" + e.getMessage() + " >> Terminate parsing operation");
    }

    public VmgResponseInfo getRespInfo() {
        return mRespInfo;
    }

    protected void resetValue() {
        // A new builder is used instead of clearing the old one. Without this between elements,
        // the next element's text would be appended to the previous one's.
        mVal = new StringBuilder();
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes)
            throws SAXException {
        super.startElement(uri, localName, qName, attributes);
        if (Debug.DEBUG) {
            Log.i(TAG, "StartElement uri=" + uri + " localName=" + localName + " qName=" + qName
                    + " mVal=" + mVal);
        }
    }
}
