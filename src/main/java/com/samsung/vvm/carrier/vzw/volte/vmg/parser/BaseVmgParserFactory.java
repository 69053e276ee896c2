package com.samsung.vvm.carrier.vzw.volte.vmg.parser;

import com.samsung.vvm.carrier.vzw.volte.vmg.VmgResponseInfo;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Makes the SAX handler for one VMG response type (a ParseUtility parser constant).
 */
public class BaseVmgParserFactory {

    /**
     * Returns the parser for the given ParseUtility constant, or null for an unknown type.
     */
    public static BaseVmgParser createBaseVmgParser(int parserType) {
        switch (parserType) {
            case ParseUtility.CHECK_ELIGIBILITY_PARSER:
            case ParseUtility.RETRIEVE_FT_NUMBER_OF_DAYS_PARSER:
            case ParseUtility.RETRIEVE_SPG_URL_PARSER:
            case ParseUtility.RETRIEVE_TC_TEXT_PARSER:
            case ParseUtility.RETRIEVE_TC_VERSION_PARSER:
                return new TypedVmgParser(parserType);
            default:
                return null;
        }
    }

    /**
     * Collects each element's text and lets ParseUtility store the fields the type allows.
     */
    private static class TypedVmgParser extends BaseVmgParser {
        private final int mParserType;

        TypedVmgParser(int parserType) {
            mParserType = parserType;
        }

        @Override
        public void startDocument() throws SAXException {
            super.startDocument();
            mRespInfo = new VmgResponseInfo();
        }

        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes)
                throws SAXException {
            super.startElement(uri, localName, qName, attributes);
            resetValue();
        }

        @Override
        public void endElement(String uri, String localName, String qName) throws SAXException {
            super.endElement(uri, localName, qName);
            ParseUtility.endElementUtil(uri, localName, qName, mParserType, mRespInfo, mVal);
        }
    }
}
