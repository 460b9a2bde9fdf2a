// Stand-in: part of the small replacement of the support library's compat activity, written from the callers.
package android.support.v7.app;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.support.v4.view.ActionProvider;
import android.view.InflateException;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

/**
 * A menu inflater that also reads an item's {@code actionProviderClass} given outside the android
 * namespace (e.g. {@code app:actionProviderClass}): a support action provider class, built with the
 * inflater's context and set on the item.
 */
class SupportMenuInflater extends MenuInflater {

    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    private final Context mContext;

    SupportMenuInflater(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    public void inflate(int menuRes, Menu menu) {
        super.inflate(menuRes, menu);
        XmlResourceParser parser = mContext.getResources().getLayout(menuRes);
        try {
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && "item".equals(parser.getName())) {
                    attachActionProvider(parser, menu);
                }
            }
        } catch (XmlPullParserException e) {
            throw new InflateException("Error inflating menu XML", e);
        } catch (IOException e) {
            throw new InflateException("Error inflating menu XML", e);
        } finally {
            parser.close();
        }
    }

    private void attachActionProvider(XmlResourceParser parser, Menu menu) {
        String className = null;
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            if ("actionProviderClass".equals(parser.getAttributeName(i))
                    && !ANDROID_NS.equals(parser.getAttributeNamespace(i))) {
                className = parser.getAttributeValue(i);
            }
        }
        // Only items with an android:id get a provider here, and with a repeated id findItem
        // returns the first match; the support library sets the provider on each item as it
        // inflates it, with or without an id.
        int itemId = parser.getAttributeResourceValue(ANDROID_NS, "id", 0);
        MenuItem item = itemId == 0 ? null : menu.findItem(itemId);
        if (className == null || item == null) {
            return;
        }
        try {
            ActionProvider provider = (ActionProvider) Class.forName(className)
                    .getConstructor(Context.class).newInstance(mContext);
            SupportMenus.setActionProvider(item, provider);
        } catch (Exception e) {
            throw new InflateException("Cannot create action provider " + className, e);
        }
    }
}
