package com.sollario.reader_sdk.component.object.config;

import java.util.ArrayList;
import java.util.List;

/**
 * A menu that floats over the reader: its entries and how the list looks.
 */
public class PSConfigFloatingMenu {
    /**
     * Read as PSConfigItem by PSConfig.fromJson; stays empty when the JSON gives none.
     */
    public List<IConfigItem> items = new ArrayList<>();
    public PSConfigMenuSettings settings = new PSConfigMenuSettings();
}
