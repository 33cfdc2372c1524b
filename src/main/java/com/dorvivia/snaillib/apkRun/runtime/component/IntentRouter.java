package com.dorvivia.snaillib.apkRun.runtime.component;

import android.app.Activity;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.dorvivia.snail.util.Utils;
import com.dorvivia.snaillib.apkRun.runtime.ApkRuntime;
import com.dorvivia.snaillib.apkRun.utils.ComponentType;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

public final class IntentRouter {

    private ManifestResolver resolver;
    private ActivityRegistry registry;
    private Context context;
    private List filters;
    private Map records;
    // one bitset of occupied stub slots per component type
    private Map slotMasks;
    private List themeResIds;

    public IntentRouter(ManifestResolver _resolver, ActivityRegistry _registry, Context _context) {
        filters = null;
        records = new HashMap();
        slotMasks = new HashMap();
        themeResIds = new ArrayList();
        resolver = _resolver;
        registry = _registry;
        context = _context;
        BitSet bitset = new BitSet(25);
        bitset.clear();
        slotMasks.put(ComponentType.ACTIVITY.label, bitset.clone());
        slotMasks.put(ComponentType.SIACTIVITY.label, bitset.clone());
        slotMasks.put(ComponentType.STACTIVITY.label, bitset.clone());
        slotMasks.put(ComponentType.TTSACTIVITY.label, bitset.clone());
        slotMasks.put(ComponentType.SERVICE.label, bitset.clone());
        slotMasks.put(ComponentType.RECEIVER.label, bitset.clone());
        filters = new Vector();
        IntentHolder box = new IntentHolder();
        box.extras.put("action", "android.intent.action.MAIN");
        box.extras.put("category", "android.intent.category.HOME");
        String stubAction = StubKey.buildPrefix();
        Intent _intent = new Intent(stubAction);
        box.intent = _intent;
        filters.add(box);
        IntentHolder box1 = new IntentHolder();
        box1.extras.put("action", "com.android.launcher.action.INSTALL_SHORTCUT");
        filters.add(box1);
        IntentHolder box2 = new IntentHolder();
        box2.extras.put("action", "com.android.launcher.action.UNINSTALL_SHORTCUT");
        filters.add(box2);
        themeResIds.add(Integer.valueOf(
        		context.getResources().getIdentifier("Theme.Translucent", "style", "android")));
        themeResIds.add(Integer.valueOf(
        		context.getResources().getIdentifier
        		("Theme.Translucent.NoTitleBar", 
        				"style", 
        				"android")));
        themeResIds.add(Integer.valueOf(context.getResources().getIdentifier
        		("Theme.Translucent.NoTitleBar.Fullscreen",
        				"style", 
        				"android")));
    }
    
    private static String findActivityName(List _reslove, Context _context) {
        String name = null;
        if(_reslove.size() == 1) {
            name = ((ResolveInfo)_reslove.get(0)).activityInfo.name;
        } else
        if(_reslove.size() >= 2) {
            ResolveInfo resolveinfo;
            for(Iterator iterator = _reslove.iterator(); iterator.hasNext(); name = resolveinfo.activityInfo.packageName.equals(_context.getPackageName()) ? resolveinfo.activityInfo.name : name) {
                resolveinfo = (ResolveInfo)iterator.next();
            }

        }
        return name;
    }

    private static void copyIntentExtras(Intent _intent, Intent _origin) {
        _intent.addFlags(_origin.getFlags());
        _intent.putExtra(Utils.decodeString("",""), _origin);
    }

    private static String findServiceName(List _reslove, Context _context) {
        String name = null;
        if(_reslove.size() == 1) {
            name = ((ResolveInfo)_reslove.get(0)).serviceInfo.name;
        } else
        if(_reslove.size() > 1) {
            ResolveInfo resolveinfo;
            for(Iterator iterator = _reslove.iterator(); iterator.hasNext(); name = resolveinfo.serviceInfo.packageName.equals(_context.getPackageName()) ? resolveinfo.serviceInfo.name : name) {
                resolveinfo = (ResolveInfo)iterator.next();
            }
        }
        return name;
    }

    // returns the first filter whose every entry is contained in the intent's matching field
    private IntentHolder findFilter(Intent _intent) {
        Iterator iterator = filters.iterator();
        while(iterator.hasNext()) {
            IntentHolder box = (IntentHolder)iterator.next();
            Set set = box.extras.keySet();
            int filterSize = box.extras.size();
            int matched = 0;
            for(Iterator iterator1 = set.iterator(); iterator1.hasNext(); matched++) {
                String key = (String)iterator1.next();
                String actual = null;
                String expected = (String)box.extras.get(key);
                if(key.equals("action")) {
                    actual = _intent.getAction();
                } else
                if(key.equals("type")) {
                    actual = _intent.getType();
                } else
                if(key.equals("category")) {
                    Set categories = _intent.getCategories();
                    if(categories != null) {
                        actual = "";
                        for(Iterator iterator2 = categories.iterator(); iterator2.hasNext();) {
                            String category = (String)iterator2.next();
                            actual = actual + Utils.decodeString("","") + category;
                        }

                    }
                }
                if(actual == null || actual.indexOf(expected) == -1) {
                    break;
                }
            }

            if(matched == filterSize) {
                return box;
            }
        }

        return null;
    }

    private String resolveClassName(Intent intent) {
        Set categories = intent.getCategories();
        String category = categories == null ? null : (String) categories.toArray()[0];
        return resolver.resolveTarget(intent.getAction(), category, intent.getData());
    }

    public final Intent findRecordIntent(Intent _intent) {
        String name = null;
        if(_intent.getComponent() != null) {
            name = _intent.getComponent().getClassName();
        } else {
            name = resolveClassName(_intent);
        }

        if(name != null) {
            for(Iterator iterator = records.values().iterator(); iterator.hasNext();) {
                ProxyRecord targetrecord = (ProxyRecord)iterator.next();
                if(targetrecord.className.equals(name)) {
                    return targetrecord.intent;
                }

            }

        }
        return null;
    }

    public final Intent routeIntent(Intent _intent, ComponentType component) {
        Intent intent = null;
        ComponentType componentType = null;
        intent = findRecordIntent(_intent);
        if(intent != null) {
            copyIntentExtras(intent, _intent);
        } else {
            IntentHolder intentholder = findFilter(_intent);
            if(intentholder != null) {
                intent = intentholder.intent;
            } else {
                ComponentName componentname = _intent.getComponent();
                String _action = _intent.getAction();
                if(componentname != null) {
                    _action = componentname.getClassName();
                    if(!resolver.isExported(_action)) {
                        intent = _intent;
                        return intent;
                    }
                } else {
                    if(_action == null) {
                        intent = _intent;
                        return intent;
                    }
                    _action = resolveClassName(_intent);
                    if(_action == null) {
                        intent = _intent;
                        return intent;
                    }
                }
                componentType = component;
                if(component == ComponentType.ACTIVITY) {
                    ActivityInfo activityinfo = registry.getActivityInfo(_action);
                    if(activityinfo.launchMode == ActivityInfo.LAUNCH_SINGLE_INSTANCE) {
                        componentType = ComponentType.SIACTIVITY;
                    } else
                    if(activityinfo.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK) {
                        componentType = ComponentType.STACTIVITY;
                    } else {
                        int resId = activityinfo.getThemeResource();
                        if(themeResIds.contains(Integer.valueOf(resId))) {
                            componentType = ComponentType.TTSACTIVITY;
                        }
                    }
                }

                BitSet baseBitSet = (BitSet)slotMasks.get(componentType.label);
                int index = baseBitSet.nextClearBit(0);
                String _stub;
                if(index == -1) {
                    _stub = null;
                } else {
                    _stub = StubKey.buildKey(new StubKey(componentType.label, index));
                }
                if(_stub == null) {
                    intent = null;
                    return intent;
                } else {
                    String activityName = null;
                    intent = new Intent(_stub);
                    PackageManager packagemanager = context.getPackageManager();
                    List reslove = null;
                    if(componentType == ComponentType.ACTIVITY || 
                    		componentType == ComponentType.SIACTIVITY
                    		|| componentType == ComponentType.STACTIVITY ||
                            componentType == ComponentType.TTSACTIVITY) {
                        reslove = packagemanager.queryIntentActivities(intent, PackageManager.GET_INTENT_FILTERS);
                    } else
                    if(componentType == ComponentType.SERVICE) {
                        reslove = packagemanager.queryIntentServices(intent, PackageManager.GET_INTENT_FILTERS);
                    } else
                    if(componentType == ComponentType.RECEIVER) {
                        reslove = packagemanager.queryBroadcastReceivers(intent, PackageManager.GET_INTENT_FILTERS);
                    }
                    if(reslove == null) {
                        activityName = null;
                    } else 
                    if(componentType == ComponentType.SERVICE) {
                        activityName = findServiceName(reslove, context);
                    } else {
                        activityName = findActivityName(reslove, context);
                    }
                    
                    if(activityName == null) {
                        intent = null;
                        return intent;
                    }
                    
                    ComponentName componentname1 = new ComponentName(context, activityName);
                    Intent pIntent = new Intent();
                    pIntent.setComponent(componentname1);
                    // carry the target activity's launch mode and task flags over to the stub intent
                    int flag = 0;
                    ActivityInfo activityinfo1 = registry.getActivityInfo(_action);
                    if(activityinfo1 == null) {
                        flag = 0;
                    } else {
                        if(activityinfo1.launchMode == ActivityInfo.LAUNCH_SINGLE_TOP) {
                            flag |= Intent.FLAG_ACTIVITY_SINGLE_TOP;
                        }
                        
                        if((activityinfo1.flags & ActivityInfo.FLAG_NO_HISTORY) != 0) {
                            flag |= Intent.FLAG_ACTIVITY_NO_HISTORY;
                        }
                        
                        if((activityinfo1.flags & ActivityInfo.FLAG_CLEAR_TASK_ON_LAUNCH) != 0) {
                            flag |= Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET;
                            flag |= Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED;
                        }
                    }

                    pIntent.addFlags(flag);
                    pIntent.putExtra(Utils.decodeString("",""), _action);
                    pIntent.putExtra(Utils.decodeString("",""), true);
                    pIntent.putExtra(Utils.decodeString("",""), _stub);
                    ApkRuntime.putRuntimeExtras(pIntent);
                    copyIntentExtras(pIntent, _intent);
                    intent = pIntent;
                }
            }
        }
        // a filter without an intent, as for shortcuts, drops the intent: null
        return intent;
    }
    
    public final String getClassNameForContext(String _context) {
        Iterator iterator = records.values().iterator();
        ProxyRecord record = null;
        while(iterator.hasNext()) {
            record = (ProxyRecord)iterator.next();
            if(record.contextClassName.equals(_context)) {
                return record.className;
            }
        }
        
        return null;
    }

    public final void finishAll() {
        Iterator iterator = records.values().iterator();
        while(iterator.hasNext()) {
            ProxyRecord proxyrecord = (ProxyRecord)iterator.next();
            Iterator iterator1 = proxyrecord.contexts.iterator();
            while(iterator1.hasNext()) {
                Context context = (Context)iterator1.next();
                if(context != null) {
                    if((context instanceof Activity)) {
                        ((Activity)context).finish();
                    } else
                    if((context instanceof Service)) {
                        ((Service)context).stopSelf();
                    }
                }
            }
        }
    }

    public final void unregisterContext(String _stub, Context _context) {
        StubKey stubkey = StubKey.parseKey(_stub);
        if(stubkey != null) {
            int nCase = -1;
            ProxyRecord proxyrecord = (ProxyRecord)records.get(_stub);
            if(proxyrecord == null) {
                nCase = -1;
            } else {
                proxyrecord.contexts.remove(_context);
                if(proxyrecord.contexts.isEmpty()) {
                    records.remove(_stub);
                    nCase = 3;
                } else {
                    nCase = 2;
                }
            }
            if(nCase == 3) {
                BitSet baseBitSet = (BitSet)slotMasks.get(stubkey.type);
                baseBitSet.clear(stubkey.index);
                
            }
        }
    }

    public final void registerContext(String _stub, Intent _origin, Context _context) {
        StubKey stubkey = StubKey.parseKey(_stub);
        if(stubkey != null) {
            int nCase = 0;
            String _key = _origin.getStringExtra(Utils.decodeString("",""));
            ProxyRecord proxyrecord = (ProxyRecord)records.get(_key);
            if(proxyrecord == null) {
                proxyrecord = new ProxyRecord();
                proxyrecord.intent = _origin;
                if(_context != null) {
                    proxyrecord.contextClassName = _context.getClass().getName();
                }
                proxyrecord.className = _origin.getStringExtra(Utils.decodeString("",""));
                records.put(_key, proxyrecord);
                nCase = 1;
            } else {
                nCase = 2;
            }
            proxyrecord.contexts.add(_context);
            if(nCase == 1) {
                BitSet baseBitSet = (BitSet)slotMasks.get(stubkey.type);
                baseBitSet.set(stubkey.index);
            }
        }
    }

    public final List collectClassNames(Intent _intent) {
        List names = new Vector();
        if(_intent.getAction() != null) {
            Set set = _intent.getCategories();
            String category = set == null ? null : (String) set.toArray()[0];
            resolver.collectTargets(_intent.getAction(), category, _intent.getData(), names);
        } else
        if(_intent.getComponent() != null) {
            names.add(_intent.getComponent().getClassName());
        }
        return names;
    }

    public final Intent applyFilter(Intent _intent) {
        IntentHolder intentholder = findFilter(_intent);
        Intent _new = intentholder == null ? _intent : intentholder.intent;
        return _new;
    }
}
