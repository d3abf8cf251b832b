package im.yixin.common.widget;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 找View辅助注解, 由 ViewUtil.injectViews 填充。id 可写作 @ViewId(R.id.x) 或 @ViewId(id = R.id.x)
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ViewId {

    int value() default 0;

    /** Takes precedence over value when both are given. */
    int id() default 0;

    /** A non-empty tag is set on the found view. */
    String tag() default "";
}
