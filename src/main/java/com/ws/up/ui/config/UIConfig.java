package com.ws.up.ui.config;

import com.dalvetec.utils.ISaveRestore;

import java.util.Map;

/**
 * The UI part of the saved CoreData configuration (entry "uiConf"); it holds no settings of its own yet.
 */
public class UIConfig implements ISaveRestore {
    @Override
    public void save(Map<String, Object> map) {
    }

    @Override
    public Object restore(Map<String, Object> map) {
        return this;
    }
}
