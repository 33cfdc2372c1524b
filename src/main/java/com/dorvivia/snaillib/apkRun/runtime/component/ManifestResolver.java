/*
 * Reads the plug-in's AndroidManifest.xml once, in the constructor, into a list of components,
 * each with its intent filters of actions, categories and data schemes. Intents are then matched
 * against these filters in manifest order. collectTargets gathers every component with a matching
 * filter, and resolveTarget picks the first of them. isExported asks only whether a class name is
 * declared as an activity, service or receiver. A manifest that fails to parse keeps the
 * components read before the failure.
 */
package com.dorvivia.snaillib.apkRun.runtime.component;

import android.content.res.AssetManager;
import android.content.res.XmlResourceParser;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * The plug-in's declared activities, services and receivers with their intent filters, read from
 * its AndroidManifest.xml.
 */
public final class ManifestResolver {

    /**
     * The namespace of the android: attributes such as name and scheme; getAttributeValue needs it
     * to find them.
     */
    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    /**
     * Filled only by the constructor, in the order the manifest declares components.
     */
    private List components = new ArrayList();

    /**
     * One intent-filter: its action names, categories and data schemes as the manifest writes
     * them.
     */
    private static final class Filter {
        List actions = new ArrayList();
        List categories = new ArrayList();
        List schemes = new ArrayList();
    }

    private static final class Component {
        String name;
        List filters = new ArrayList();
    }

    public ManifestResolver(AssetManager _assets, String _packageName) {
        try {
            XmlResourceParser parser = _assets.openXmlResourceParser("AndroidManifest.xml");
            // component and filter track the element currently open, so actions, categories and
            // schemes go to the filter of the open component; closing tags reset them so later
            // elements are not added to a finished one.
            Component component = null;
            Filter filter = null;
            int type;
            while((type = parser.next()) != XmlPullParser.END_DOCUMENT) {
                String tag = parser.getName();
                boolean isComponent = "activity".equals(tag) || "service".equals(tag) || "receiver".equals(tag);
                // The name is read before this check, so end tags are matched by name too; the end
                // tag of any other element changes nothing.
                if(type == XmlPullParser.END_TAG) {
                    if(isComponent) {
                        component = null;
                    } else if("intent-filter".equals(tag)) {
                        filter = null;
                    }
                    continue;
                }
                if(type != XmlPullParser.START_TAG) {
                    continue;
                }
                if(isComponent) {
                    component = new Component();
                    // A component without android:name makes wholeName throw on the null, which
                    // ends the parse through the catch below.
                    component.name = wholeName(_packageName, parser.getAttributeValue(ANDROID_NS, "name"));
                    components.add(component);
                } else if("intent-filter".equals(tag) && component != null) {
                    filter = new Filter();
                    component.filters.add(filter);
                } else if(filter != null) {
                    if("action".equals(tag)) {
                        filter.actions.add(parser.getAttributeValue(ANDROID_NS, "name"));
                    } else if("category".equals(tag)) {
                        filter.categories.add(parser.getAttributeValue(ANDROID_NS, "name"));
                    } else if("data".equals(tag) && parser.getAttributeValue(ANDROID_NS, "scheme") != null) {
                        filter.schemes.add(parser.getAttributeValue(ANDROID_NS, "scheme"));
                    }
                }
            }
            parser.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // as Android does: ".Name" and "Name" belong to the package
    private static String wholeName(String _packageName, String _name) {
        // With package plugin.demo, ".Main" gives plugin.demo.Main, "Main" also gives
        // plugin.demo.Main, and "other.Main" stays as written.
        if(_name.startsWith(".")) {
            return _packageName + _name;
        }
        return _name.indexOf('.') < 0 ? _packageName + "." + _name : _name;
    }

    /**
     * The action must be listed in the filter; a category is checked only when one is given, and a
     * scheme only when there is data with a scheme. For example, action SHOW with category DEFAULT
     * and demo:page matches a filter listing SHOW, DEFAULT and scheme demo, while http:x would
     * not.
     */
    private static boolean matches(Filter _filter, String _action, String _category, Uri _data) {
        return _filter.actions.contains(_action)
                && (_category == null || _filter.categories.contains(_category))
                && (_data == null || _data.getScheme() == null || _filter.schemes.contains(_data.getScheme()));
    }

    public final String resolveTarget(String _action, String _category, Uri _data) {
        List names = new ArrayList();
        collectTargets(_action, _category, _data, names);
        // The first matching component in manifest order, or null when none matches.
        return names.isEmpty() ? null : (String)names.get(0);
    }

    public final void collectTargets(String _action, String _category, Uri _data, List _names) {
        for(Iterator iterator = components.iterator(); iterator.hasNext();) {
            Component component = (Component)iterator.next();
            for(Iterator iterator1 = component.filters.iterator(); iterator1.hasNext();) {
                // The break adds each component at most once even when several of its filters
                // match; names are appended to the caller's list, which is not cleared first.
                if(matches((Filter)iterator1.next(), _action, _category, _data)) {
                    _names.add(component.name);
                    break;
                }
            }
        }
    }

    /**
     * True for any declared activity, service or receiver, compared against the full name that
     * wholeName built.
     */
    public final boolean isExported(String _className) {
        for(Iterator iterator = components.iterator(); iterator.hasNext();) {
            if(((Component)iterator.next()).name.equals(_className)) {
                return true;
            }
        }
        return false;
    }
}
