package com.landicorp.robert.comm.setting;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;

/**
 * Loads link settings from an XML resource on the class path, an element named after the kind
 * with the settings as attributes, e.g. &lt;ble connectNum="5" connectOutTime="6"/&gt;.
 */
public class CommParamLoader<T> {

    private final String kind;

    public CommParamLoader(String kind) {
        this.kind = kind;
    }

    /**
     * The settings, or null when the resource is missing, unreadable or of an unknown kind.
     */
    @SuppressWarnings("unchecked")
    public T LoadFromResource(String path) {
        if (!"ble".equals(kind)) {
            return null;
        }
        InputStream in = CommParamLoader.class.getClassLoader().getResourceAsStream(path);
        if (in == null) {
            return null;
        }
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && kind.equals(parser.getName())) {
                    return (T) new BleCommParam(Integer.parseInt(parser.getAttributeValue(null, "connectNum")),
                            Integer.parseInt(parser.getAttributeValue(null, "connectOutTime")));
                }
            }
            return null;
        } catch (Exception e) {
            return null;
        } finally {
            try {
                in.close();
            } catch (Exception ignored) {
            }
        }
    }
}
