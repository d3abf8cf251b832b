/*
 * Runtime-retained annotation for fields and local variables giving the id of the view to look up,
 * plus an optional label.
 */
package im.yixin.common.widget;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 找View辅助注解
 *
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.LOCAL_VARIABLE})
public @interface BindView {

    /** 找View自动填充标识 */
    int viewId();

    String label() default "";
}
