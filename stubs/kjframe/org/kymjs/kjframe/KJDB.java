// Stands in for KJFrame's org.kymjs.kjframe.KJDB: objects kept in SQLite, one table per class, a column per field.
package org.kymjs.kjframe;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import org.kymjs.kjframe.database.utils.TableInfo;
import org.kymjs.kjframe.ui.KJActivityStack;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class KJDB {

    private static final String DB_NAME = "KJLibrary.db";
    /** An int field of this name is the autoincrement primary key. */
    private static final String ID = "id";

    private static KJDB instance;

    private final Context cxt;
    private final SQLiteDatabase db;

    private KJDB(Context cxt) {
        this.cxt = cxt;
        db = cxt.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
    }

    public static KJDB create(Context cxt) {
        KJActivityStack.create().remember(cxt);
        return getInstanceDb();
    }

    /** The database of the application remembered by KJActivityStack (the first KJActivity or create). */
    public static synchronized KJDB getInstanceDb() {
        Context app = KJActivityStack.create().getAppContext();
        if (instance == null || instance.cxt != app) {
            instance = new KJDB(app);
        }
        return instance;
    }

    public SQLiteDatabase getDb() {
        return db;
    }

    public void execsql(String sql) {
        db.execSQL(sql);
    }

    public void checkTableExist(Class<?> clazz) {
        TableInfo table = TableInfo.get(clazz);
        List<String> columns = new ArrayList<String>();
        for (Field field : table.getFields()) {
            columns.add(field.getName() + (ID.equals(field.getName()) ? " integer primary key autoincrement"
                    : field.getType() == String.class ? " text" : " integer"));
        }
        db.execSQL("create table if not exists " + table.getTableName() + " (" + TextUtils.join(",", columns) + ")");
    }

    /** Always inserts a new row; the id is given by the database. */
    public void save(Object entity) {
        checkTableExist(entity.getClass());
        TableInfo table = TableInfo.get(entity.getClass());
        List<String> columns = new ArrayList<String>();
        List<Object> values = new ArrayList<Object>();
        try {
            for (Field field : table.getFields()) {
                if (!ID.equals(field.getName())) {
                    columns.add(field.getName());
                    values.add(field.get(entity));
                }
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        db.execSQL("insert into " + table.getTableName() + " (" + TextUtils.join(",", columns) + ") values ("
                + TextUtils.join(",", Collections.nCopies(columns.size(), "?")) + ")", values.toArray());
    }

    /** Writes the fields of the stored row whose id is the entity's id. */
    public void update(Object entity) {
        checkTableExist(entity.getClass());
        TableInfo table = TableInfo.get(entity.getClass());
        List<String> columns = new ArrayList<String>();
        List<Object> values = new ArrayList<Object>();
        Object id = null;
        try {
            for (Field field : table.getFields()) {
                if (ID.equals(field.getName())) {
                    id = field.get(entity);
                } else {
                    columns.add(field.getName() + " = ?");
                    values.add(field.get(entity));
                }
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        values.add(id);
        db.execSQL("update " + table.getTableName() + " set " + TextUtils.join(",", columns) + " where " + ID + " = ?",
                values.toArray());
    }

    public <T> List<T> findAll(Class<T> clazz) {
        return findAllByWhere(clazz, null);
    }

    public <T> List<T> findAllByWhere(Class<T> clazz, String where) {
        checkTableExist(clazz);
        TableInfo table = TableInfo.get(clazz);
        List<T> list = new ArrayList<T>();
        Cursor cursor = db.rawQuery("select * from " + table.getTableName()
                + (where == null ? "" : " where " + where), null);
        try {
            while (cursor.moveToNext()) {
                T entity = clazz.getDeclaredConstructor().newInstance();
                for (Field field : table.getFields()) {
                    int i = cursor.getColumnIndex(field.getName());
                    if (i >= 0 && !cursor.isNull(i)) {
                        field.set(entity, value(cursor, i, field.getType()));
                    }
                }
                list.add(entity);
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        } finally {
            cursor.close();
        }
        return list;
    }

    private static Object value(Cursor cursor, int i, Class<?> type) {
        if (type == String.class) {
            return cursor.getString(i);
        }
        if (type == long.class || type == Long.class) {
            return cursor.getLong(i);
        }
        if (type == boolean.class || type == Boolean.class) {
            return cursor.getInt(i) != 0;
        }
        return cursor.getInt(i);
    }
}
