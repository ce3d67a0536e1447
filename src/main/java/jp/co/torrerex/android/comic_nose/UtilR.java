/*
 * Uses reflection to read a public int field of an object's class by name, and to count that
 * class's public fields.
 */
package jp.co.torrerex.android.comic_nose;

import java.lang.reflect.Field;

/**
 * リソースクラスの情報参照ユーティリティ
 *
 */
public class UtilR {
    public static final int NO_ID = -1;

    /**
     * Any failure, such as a missing or non-int field, returns NO_ID.
     */
    public static int getResourceID(Object resClass, String name) {
        try {
            Class classObj = resClass.getClass();
            Field field = classObj.getField(name);
            return field.getInt(resClass);
        } catch (Exception e) {
            return NO_ID;
        }

    }

    public static int getFieldMax(Object resClass) {
        Class classObj = resClass.getClass();
        Field[] fieldData = classObj.getFields();
        return fieldData.length;
    }

}
