package com.samsung.vvm.carrier.vzw.volte.vmg.parser;

import android.text.TextUtils;

import com.samsung.vvm.carrier.vzw.volte.vmg.VmgResponseInfo;
import com.samsung.vvm.common.Preference;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Handler class to parse responses of VMG.
 */
public class VmgResponseHandler {
    /**
     * Parses the response of VMG using given parser type.
     *
     * @param parserType type of parser.
     * @param responseInputStream responseInputStream
     * @param encoding encoding type
     * @return VmgResponseInfo class
     */
    private static VmgResponseInfo parseResponse(int parserType, InputStream responseInputStream,
                                               String encoding) {
        // The parser type picks the handler subclass. The result is read back from this handler
        // after parsing.
        BaseVmgParser baseVmgParser = BaseVmgParserFactory.createBaseVmgParser(parserType);

        SAXParserFactory spf = SAXParserFactory.newInstance();
        try {
            SAXParser sp = spf.newSAXParser();
            XMLReader xr = sp.getXMLReader();
            xr.setContentHandler(baseVmgParser);
            // External entities are never loaded.
            xr.setEntityResolver(new EntityResolver() {
                @Override
                public InputSource resolveEntity(String publicId, String systemId) {
                    // An empty reader makes every referenced entity expand to nothing instead of
                    // failing the parse.
                    return new InputSource(new StringReader(""));
                }
            });
            InputSource inputSource = new InputSource(responseInputStream);
            // The encoding is forced only for a non-empty value while the test harness preference
            // is set. Otherwise the parser detects the encoding from the stream. Only
            // handleRetrieveTcText passes an encoding.
            if (encoding != null && Preference.containsKey(-1, "from_test_harness_app")
                    && !TextUtils.isEmpty(encoding)) {
                inputSource.setEncoding(encoding);
            }

            // This call drives the handler callbacks in order, so mRespInfo is complete only after
            // it returns.
            xr.parse(inputSource);
        } catch (SAXException ex) {
            ex.printStackTrace();
            // Any SAX error, including a fatal one, returns null, so callers must handle a null
            // result.
            return null;
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        } catch (ParserConfigurationException ex) {
            ex.printStackTrace();
            return null;
        } finally {
            try {
                // The stream is closed on every path, including failures, so callers must not
                // reuse it.
                if (responseInputStream != null) {
                    responseInputStream.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        if (baseVmgParser != null) {
            return baseVmgParser.getRespInfo();
        }
        return null;
    }

    /**
     * Parses the response of VMG for "Check eligibility" API.
     * @param responseInputStream responseInputStream
     * @return containing all the fields parsed from response.
     */
    public static VmgResponseInfo handleCheckEligibility(InputStream responseInputStream){
        return parseResponse(ParseUtility.CHECK_ELIGIBILITY_PARSER, responseInputStream, null);
    }

    /**
     * Parses the response of  VMG for "Retrieve FT number of days" API.
     * @param responseInputStream responseInputStream
     * @return containing all the fields parsed from response.
     */
    public static VmgResponseInfo handleRetrieveFTtNumberOfDays(InputStream responseInputStream) {
        return parseResponse(ParseUtility.RETRIEVE_FT_NUMBER_OF_DAYS_PARSER, responseInputStream,
                null);
    }

    /**
     * Parses the response of  VMG for "Retrieve Spg Url" API.
     * @param responseInputStream responseInputStream
     * @return containing all the fields parsed from response.
     */
    public static VmgResponseInfo handleRetrieveSpgUrl(InputStream responseInputStream) {
        return parseResponse(ParseUtility.RETRIEVE_SPG_URL_PARSER, responseInputStream, null);
    }

    /**
     * Parses the response of  VMG for "Retrieve TC Text" API.
     * @param responseInputStream responseInputStream
     * @param encoding encoding type
     * @return containing all the fields parsed from response.
     */
    public static VmgResponseInfo handleRetrieveTcText(InputStream responseInputStream,
            String encoding) {
        return parseResponse(ParseUtility.RETRIEVE_TC_TEXT_PARSER, responseInputStream, encoding);
    }

    /**
     * Parses the response of  VMG for "Retrieve TC Version" API.
     * @param responseInputStream responseInputStream
     * @return containing all the fields parsed from response.
     */
    public static VmgResponseInfo handleRetrieveTcVersion(InputStream responseInputStream) {
        return parseResponse(ParseUtility.RETRIEVE_TC_VERSION_PARSER, responseInputStream, null);
    }

    /**
     * Parses the response of VMG for "Subscription Controller" API.
     * @param responseInputStream responseInputStream
     * @return containing all the fields parsed from response.
     */
    public static VmgResponseInfo handleUpgradeDowngrade(InputStream responseInputStream) {
        // This response is not parsed as XML. The raw body is returned as the browser URL, read
        // with the platform default charset.
        BufferedReader r = new BufferedReader(new InputStreamReader(responseInputStream));
        StringBuilder total = new StringBuilder();
        String line;
        try {
            // readLine() strips line terminators, so the lines are joined with no separators.
            while ((line = r.readLine()) != null) {
                total.append(line);
            }
        } catch (IOException e) {
            // A read error is only logged, and whatever was read before it is still returned.
            e.printStackTrace();
        } finally {
            try {
                r.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        VmgResponseInfo vmgResponseInfo = new VmgResponseInfo();
        vmgResponseInfo.mBrowserUrl = total.toString();
        // The response code is always 200 here, whatever the server sent.
        vmgResponseInfo.mResponseCode = 200;
        return vmgResponseInfo;
    }
}
