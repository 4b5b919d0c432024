// Stands in for KJFrame's org.kymjs.kjframe.ui.AnnotateUtil: binds @BindView fields.
package org.kymjs.kjframe.ui;

import android.app.Activity;
import android.view.View;

import java.lang.reflect.Field;

public class AnnotateUtil {

    public static void initBindView(Activity aty) {
        initBindView(aty, aty.getWindow().getDecorView());
    }

    public static void initBindView(Object target, View root) {
        for (Field field : target.getClass().getDeclaredFields()) {
            BindView bind = field.getAnnotation(BindView.class);
            if (bind == null) {
                continue;
            }
            View view = root.findViewById(bind.id());
            field.setAccessible(true);
            try {
                field.set(target, view);
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
            if (bind.click()) {
                view.setOnClickListener((View.OnClickListener) target);
            }
        }
    }
}
