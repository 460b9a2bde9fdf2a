// Stand-in: part of the small replacement of the support library's compat activity, written from the callers.
package android.support.v7.app;

import android.support.v4.internal.view.SupportMenu;
import android.support.v4.internal.view.SupportMenuItem;
import android.support.v4.view.ActionProvider;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Views of framework menus and menu items as support ones: every call goes to the framework
 * object, and a support action provider is kept on the framework item through an adapter.
 */
final class SupportMenus {

    private SupportMenus() {
    }

    static Menu wrap(Menu menu) {
        if (menu == null || menu instanceof SupportMenu) {
            return menu;
        }
        return (Menu) Proxy.newProxyInstance(SupportMenus.class.getClassLoader(),
                new Class<?>[] {SupportMenu.class}, new Forwarder(menu, Menu.class));
    }

    static MenuItem wrap(MenuItem item) {
        if (item == null || item instanceof SupportMenuItem) {
            return item;
        }
        return (MenuItem) Proxy.newProxyInstance(SupportMenus.class.getClassLoader(),
                new Class<?>[] {SupportMenuItem.class}, new Forwarder(item, MenuItem.class));
    }

    /** Puts a support action provider on a framework (or wrapped) menu item. */
    static void setActionProvider(MenuItem item, ActionProvider provider) {
        item.setActionProvider(provider == null ? null : new ProviderAdapter(provider));
    }

    private static final class Forwarder implements InvocationHandler {
        private final Object mTarget;
        private final Class<?> mType;

        Forwarder(Object target, Class<?> type) {
            mTarget = target;
            mType = type;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            final String name = method.getName();
            if ("setSupportActionProvider".equals(name)) {
                setActionProvider((MenuItem) mTarget, (ActionProvider) args[0]);
                return proxy;
            }
            if ("getSupportActionProvider".equals(name)) {
                android.view.ActionProvider provider = ((MenuItem) mTarget).getActionProvider();
                return provider instanceof ProviderAdapter ? ((ProviderAdapter) provider).mProvider : null;
            }

            // The support interfaces repeat some framework methods: call the framework one.
            final Method target = method.getDeclaringClass() == Object.class
                    ? method : mType.getMethod(name, method.getParameterTypes());
            final Object result;
            try {
                result = target.invoke(mTarget, args);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            if (result == mTarget) {
                return proxy;
            }
            if (result instanceof MenuItem) {
                return wrap((MenuItem) result);
            }
            return result;
        }
    }

    /** A framework action provider that hands every call to a support one. */
    private static final class ProviderAdapter extends android.view.ActionProvider {
        /**
         * Visibility calls such as overridesItemVisibility and isVisible are not forwarded, so a
         * support provider's visibility override has no effect.
         */
        final ActionProvider mProvider;

        ProviderAdapter(ActionProvider provider) {
            super(provider.getContext());
            mProvider = provider;
        }

        @Override
        public View onCreateActionView() {
            return mProvider.onCreateActionView();
        }

        @Override
        public View onCreateActionView(MenuItem forItem) {
            return mProvider.onCreateActionView(forItem);
        }

        @Override
        public boolean onPerformDefaultAction() {
            return mProvider.onPerformDefaultAction();
        }

        @Override
        public boolean hasSubMenu() {
            return mProvider.hasSubMenu();
        }

        @Override
        public void onPrepareSubMenu(SubMenu subMenu) {
            mProvider.onPrepareSubMenu(subMenu);
        }
    }
}
