package com.dorvivia.snaillib.apkRun.runtime.component;

import com.dorvivia.snail.util.Utils;

public final class StubKey {

    private static String prefix = Utils.decodeString("","");
    public String type;
    public int index;
    
    public StubKey(String type, int index) {
        this.type = type;
        this.index = index;
    }

    public static String buildPrefix() {
    	return String.format("%s.%s", 
    			prefix, Utils.decodeString("",""));
    }

    // stub slots are numbered from 1 in the key, from 0 in the index
    public static String buildKey(StubKey _stubkey) {
    	return String.format("%s.%s.%d", 
    			prefix, _stubkey.type, Integer.valueOf(_stubkey.index + 1));
        
    }

    public static void setPrefix(String newPrefix) {
        prefix = newPrefix;
    }

    public static StubKey parseKey(String _key) {
        String parts[] = _key.split("\\.");
        StubKey stubkey = null;
        if(parts[0].equals(prefix)) {
            stubkey = new StubKey(parts[1], Integer.parseInt(parts[2]) - 1);
        }
        return stubkey;
    }
}
