/*
 * Checks that ViewUtil fills the fields of a plain object from an inflated layout. injectViews
 * handles both forms of @ViewId, and inject handles @BindView, also setting its label as the
 * view's tag. Row's fields use R2 ids, and the asserts look the same views up by R ids.
 */
package im.yixin.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import im.yixin.common.widget.BindView;
import im.yixin.common.widget.ViewId;
import im.yixin.game.sdk.core.R;
import im.yixin.game.sdk.core.R2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import standin.StandInRunner;

@RunWith(StandInRunner.class)
public class ViewUtilTest {

    static class Row {
        @ViewId(R2.id.yx_game_sdk_title)
        TextView title;
        @ViewId(id = R2.id.yx_game_sdk_value)
        TextView value;
        @BindView(viewId = R2.id.yx_game_sdk_arrow_right, label = "arrow")
        ImageView arrow;
    }

    @Test
    public void fillsViewIdFieldsInBothFormsAndBindViewFields() {
        View root = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.key_value_item, null);
        Row row = new Row();

        ViewUtil.injectViews(row, root);
        ViewUtil.inject(row, root);

        assertSame(root.findViewById(R.id.yx_game_sdk_title), row.title);
        assertSame(root.findViewById(R.id.yx_game_sdk_value), row.value);
        assertSame(root.findViewById(R.id.yx_game_sdk_arrow_right), row.arrow);
        // The BindView label is stored as the view's tag.
        assertEquals("arrow", row.arrow.getTag());
    }
}
