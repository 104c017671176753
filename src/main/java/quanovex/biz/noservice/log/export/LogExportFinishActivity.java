/*
 * Last screen of a log export, showing ExportedFilesFragment. The system Back key, the toolbar Up
 * arrow and the fragment's done button all go through the back dispatcher to one callback. That
 * callback clears the persisted file list and export config, returns to MainActivity and finishes
 * this activity.
 */
package quanovex.biz.noservice.log.export;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.FragmentTransaction;

import app.logexport.ui2.ExportedFilesFragment;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import quanovex.biz.noservice.BaseActivity;
import quanovex.biz.noservice.MainActivity;
import quanovex.biz.noservice.R;

public final class LogExportFinishActivity extends BaseActivity implements ExportedFilesFragment.DoneListener {
    public static final Companion Companion = new Companion(null);

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }

    @Override // quanovex.biz.noservice.BaseActivity
    protected String getScreenName() {
        return "LogExportFinishActivity";
    }

    @Override // app.logexport.ui2.ExportedFilesFragment.DoneListener
    public void onDoneClicked() {
        // Goes through the dispatcher instead of finishing directly, so the done button gets the
        // same cleanup as Back.
        getOnBackPressedDispatcher().onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_log_export_finish);
        setSupportActionBar(findViewById(R.id.toolbar));
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
        }
        // Registered as enabled, so Back runs this cleanup instead of simply closing the screen.
        getOnBackPressedDispatcher().addCallback(new OnBackPressedCallback(true) {
            @Override // androidx.activity.OnBackPressedCallback
            public void handleOnBackPressed() {
                // Both stores are cleared before leaving, so a later export does not start from
                // this export's saved files or settings.
                ExportFileList.Companion.clearPersisted(LogExportFinishActivity.this);
                LogExportConfig.CREATOR.clearPreferences(LogExportFinishActivity.this);
                Intent intent = new Intent(LogExportFinishActivity.this, MainActivity.class);
                // FLAG_ACTIVITY_CLEAR_TOP brings back an existing
                // MainActivity and drops the activities above it, instead of stacking a new one.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                LogExportFinishActivity.this.startActivity(intent);
                // Finishing removes this screen, so Back from MainActivity does not return to it.
                LogExportFinishActivity.this.finish();
            }
        });
        // On re-creation the fragment manager restores the fragment itself; adding it again would
        // create a second copy.
        if (savedInstanceState == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            Intrinsics.checkNotNullExpressionValue(transaction, "beginTransaction(...)");
            transaction.replace(R.id.fragment_container_view, ExportedFilesFragment.FACTORY.newInstance());
            transaction.commit();
        }
    }

    @Override // android.app.Activity
    public boolean onOptionsItemSelected(MenuItem item) {
        Intrinsics.checkNotNullParameter(item, "item");
        // android.R.id.home is the toolbar Up arrow. It is routed through the back
        // dispatcher so that it gets the same cleanup as Back.
        if (item.getItemId() == android.R.id.home) {
            getOnBackPressedDispatcher().onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
