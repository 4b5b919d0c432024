// Stands in for KJFrame's org.kymjs.kjframe.ui.BindView: a view field bound by AnnotateUtil.
package org.kymjs.kjframe.ui;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface BindView {
    int id();

    /** The target itself becomes the view's OnClickListener. */
    boolean click() default false;
}
