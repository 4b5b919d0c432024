// Stands in for KJFrame's org.kymjs.kjframe.database.utils.TableInfo: the table KJDB keeps for a class.
package org.kymjs.kjframe.database.utils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TableInfo {

    private static final Map<Class<?>, TableInfo> tables = new HashMap<Class<?>, TableInfo>();

    private final String tableName;
    private final List<Field> fields = new ArrayList<Field>();

    private TableInfo(Class<?> clazz) {
        tableName = clazz.getName().replace('.', '_');
        for (Field field : clazz.getDeclaredFields()) {
            int mod = field.getModifiers();
            if (!Modifier.isStatic(mod) && !Modifier.isTransient(mod) && !field.isSynthetic()) {
                field.setAccessible(true);
                fields.add(field);
            }
        }
    }

    public static synchronized TableInfo get(Class<?> clazz) {
        TableInfo table = tables.get(clazz);
        if (table == null) {
            table = new TableInfo(clazz);
            tables.put(clazz, table);
        }
        return table;
    }

    public String getTableName() {
        return tableName;
    }

    /** The columns: one per instance field, named as the field. */
    public List<Field> getFields() {
        return fields;
    }
}
