package com.dorvivia.snaillib.apkRun.runtime.component;

import android.content.ContentProvider;
import android.content.Context;
import android.content.pm.ProviderInfo;

import com.dorvivia.snaillib.apkRun.reflect.ProviderInstantiator;

import java.util.HashMap;
import java.util.Map;

public final class ProviderLoader {

    private Map providers = new HashMap();
    private ClassLoader classLoader;
    
    public ProviderLoader(ClassLoader _classloader){
    	classLoader = _classloader;
    }
    
    public final void installProviders(Context _context, ProviderInfo infos[]) {
        if(_context != null) {
            if(infos == null) {
                return;
            }
            int count = 0;
            for(int i = infos.length; count < i; count++) {
            	ProviderInfo info = infos[count];
                String name = info.name;
                String authority = info.authority;
                ProviderInstantiator providerinstantiator = 
                		new ProviderInstantiator(classLoader);
                ContentProvider contentprovider;
                providerinstantiator.setTargetClass(name);
                providerinstantiator.createTarget();
                contentprovider = providerinstantiator.getContentProvider();
                contentprovider.attachInfo(_context, info);
                String authorities[] = authority.split(";");
                int j = 0;
                int k = authorities.length;
                while(j < k) {
                    String key = authorities[j];
                    providers.put(key, contentprovider.getIContentProvider());
                    j++;
                }
            }
        }
    }
}
