package quanovex.biz.noservice.cell.location;

import android.content.Context;
import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

/**
 * TEMPORARY SCAFFOLD, not app code: holds the place of the cell towers screen (issue 11), which is
 * written elsewhere, so that MainActivity compiles. Not in the manifest. Delete this file when the
 * real screen comes in.
 */
public class CellLocationActivity extends AppCompatActivity {
    public static void start(Context context) {
        context.startActivity(new Intent(context, CellLocationActivity.class));
    }
}
