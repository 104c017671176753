/*
 * Lets the user browse folders under external storage and return the chosen one as the activity
 * result. onCreate builds the root entry, wires the list adapter, and either restores the
 * selection and navigation stack from saved state or starts at the root, then lists the selected
 * directory. Tapping a row opens that directory by pushing it onto directoryStack. Back and the
 * toolbar's up button pop the stack and relist whatever is left on top. The select button finishes
 * with the chosen directory's file Uri, and onSaveInstanceState stores the selection and the stack
 * so a recreated activity rebuilds them in the same order.
 */
package quanovex.biz.noservice.dirpicker

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Parcelable
import android.view.MenuItem
import android.view.View
import android.widget.Button
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.ActionBar
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.files.AndroidUtils
import java.io.File
import java.util.LinkedList
import quanovex.biz.noservice.BaseActivity
import quanovex.biz.noservice.R
import quanovex.biz.noservice.dirpicker.data.DirectoryViewData

class DirectoryPickerActivity : BaseActivity(), DirectoryAdapter.DirectoryClickListener {
    companion object {
        private const val SAVED_STATE_KEY_SELECTED_DIRECTORY = "saved_state_key_selected_directory"
        private const val SAVE_STATE_KEY_DIRECTORY_TREE = "save_state_key_directory_tree"
    }
    private lateinit var rootDirectory: DirectoryViewData
    private lateinit var selectedDirectory: DirectoryViewData
    private lateinit var recyclerAdapter: DirectoryAdapter
    /**
     * Navigation history with the shown directory at the head; push and pop both work on the head,
     * so each opened directory sits above the one it was opened from.
     */
    private val directoryStack = LinkedList<DirectoryViewData>()
    private var selectButton : Button? = null

    /**
     * The directory is pushed and the subtitle set even when listing fails, but then the select
     * button is hidden and the label is left unchanged.
     */
    private fun openDirectory(model: DirectoryViewData) {
        val subDirs = listSubdirectories(model)
        recyclerAdapter.setItems(subDirs)
        // Pushes the directory being opened, so the stack's first entry is the one shown.
        directoryStack.push(model)
        updateSubtitle(model.userVisiblePath)
        if (subDirs == null) {
            selectButton?.visibility = View.GONE
            return
        }
        updatePathLabel(model.userVisibleName!!)
    }

    /**
     * Returns null, after a toast, when the entry has no File or listFiles gives null, which it
     * does for a non-directory or an I/O error; an empty folder gives an empty list instead. Only
     * subdirectories are kept, in the order listFiles returns them.
     */
    private fun listSubdirectories(dir: DirectoryViewData): List<DirectoryViewData>? {
        val javaDir: File? = dir.file
        if (javaDir != null) {
            val listedFiles: Array<File>? = javaDir.listFiles()
            if (listedFiles != null) {
                val list: MutableList<DirectoryViewData> = ArrayList()
                listedFiles.forEach {
                    val name = it.name
                    val path = it.path
                    if (it.isDirectory) {
                        val activityData = DirectoryViewData(
                            name,
                            path,
                            it,
                            null
                        )
                        list.add(activityData)
                    }
                }
                return list
            }
        }
        AndroidUtils.showToast(this@DirectoryPickerActivity, getString(R.string.msg_cannot_access_directory), true)
        return null
    }

    /**
     * The result is always RESULT_OK, even when the selection has no File and the returned Intent
     * carries no data.
     */
    private fun confirmSelection(v: View?) {
        val result = Intent()
        val javaDir = selectedDirectory.file
        result.data = if (javaDir != null) Uri.fromFile(javaDir) else null
        setResult(RESULT_OK, result)
        finish()
    }

    private fun updateSubtitle(text: String?) {
        supportActionBar?.subtitle = text
    }

    /**
     * An empty path hides the button, so an entry with an empty visible name cannot be confirmed
     * from the label.
     */
    private fun updatePathLabel(path: String) {
        selectButton?.visibility = if (path == "") View.GONE else View.VISIBLE
        selectButton?.text = getString(R.string.menu_action_select_dir_name, path)
    }

    /**
     * Opening runs first, so the adapter and stack already reflect the model when it becomes the
     * selection.
     */
    override fun onItemClick(model: DirectoryViewData) {
        openDirectory(model)
        selectedDirectory = model
    }

    override fun getScreenName(): String {
        return "directory_picker_activity"
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_directory_picker)
        val rootDir = Environment.getExternalStorageDirectory()
        this.rootDirectory = DirectoryViewData(
            rootDir.name,
            rootDir.path,
            rootDir,
            null
        )
        recyclerAdapter = DirectoryAdapter(this)
        recyclerAdapter.setClickListener(this)
        val recyclerView: RecyclerView? = findViewById<RecyclerView>(R.id.list_dirs)
        if (recyclerView != null) {
            recyclerView.layoutManager = LinearLayoutManager(this)
            recyclerView.adapter = recyclerAdapter
        }
        // On recreation a missing saved selection falls back to the root, and the typed
        // getParcelable overloads are used from API 33 onward.
        if (savedInstanceState != null) {
            selectedDirectory = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                savedInstanceState.getParcelable(SAVED_STATE_KEY_SELECTED_DIRECTORY, DirectoryViewData::class.java)
            } else {
                @Suppress("DEPRECATION")
                (savedInstanceState.getParcelable<DirectoryViewData?>(
                    SAVED_STATE_KEY_SELECTED_DIRECTORY
                ))
            } ?: rootDirectory
            val stackTree: Array<out Parcelable?>? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                savedInstanceState.getParcelableArray(SAVE_STATE_KEY_DIRECTORY_TREE, DirectoryViewData::class.java)
            } else {
                @Suppress("DEPRECATION")
                (savedInstanceState.getParcelableArray(
                    SAVE_STATE_KEY_DIRECTORY_TREE
                ))
            }
            if (stackTree != null) {
                // The saved array runs from the top of the stack down, so append to keep that order.
                stackTree.forEach { dir: Parcelable? ->
                    directoryStack.addLast(dir as DirectoryViewData)
                }
            }
        } else {
            // On a fresh start the root is both the selection and the only stack entry, so the
            // first back press empties the stack and finishes.
            selectedDirectory = rootDirectory
            directoryStack.push(rootDirectory)
        }
        // Lists the selection rather than the stack head; after a restore the two match only if
        // the saved state kept them in step.
        recyclerAdapter.setItems(
            listSubdirectories(
                selectedDirectory
            )
        )
        selectButton = findViewById<Button>(R.id.button_select)
        selectButton?.setOnClickListener(View.OnClickListener { v: View? ->  this@DirectoryPickerActivity.confirmSelection(v) })
        updatePathLabel(
            selectedDirectory.userVisibleName!!
        )
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        val actionBar: ActionBar? = supportActionBar
        if (actionBar != null) {
            actionBar.title = getString(R.string.menu_action_select_dir)
            actionBar.subtitle = selectedDirectory.userVisiblePath
            actionBar.setDisplayHomeAsUpEnabled(true)
        }
        // With stack [B, A, root], back pops B, then lists and selects A; with [root], the pop
        // leaves the stack empty and the activity finishes.
        onBackPressedDispatcher.addCallback(object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                if (directoryStack.isEmpty()) {
                    this@DirectoryPickerActivity.finish()
                    return
                }
                directoryStack.pop()
                if (!directoryStack.isEmpty()) {
                    val newCurrentDir = directoryStack.first
                    // For an entry whose visible name is empty, its precomputed subdirectories are
                    // shown, the subtitle is cleared, the entry is also popped, and the selection
                    // resets to the root.
                    if (newCurrentDir.isUserVisibleNameEmpty) {
                        recyclerAdapter.setItems(newCurrentDir.getSubDirs())
                        updateSubtitle(null)
                        updatePathLabel(directoryStack.first.userVisibleName!!)
                        directoryStack.pop()
                        selectedDirectory = rootDirectory
                        return
                    }
                    selectedDirectory = newCurrentDir
                    // Relists from the file system each time, so the view follows what is
                    // currently on disk rather than the earlier listing.
                    val subDirs: List<DirectoryViewData>? = listSubdirectories(directoryStack.first)
                    recyclerAdapter.setItems(subDirs)
                    if (subDirs == null) {
                        selectButton?.visibility = View.GONE
                    } else {
                        updatePathLabel(directoryStack.first.userVisibleName!!)
                    }
                    updateSubtitle(newCurrentDir.userVisiblePath)
                    return
                }
                this@DirectoryPickerActivity.finish()
            }
        })
    }

    public override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Up in the toolbar goes through the same back callback, so both share one path for stack
        // handling.
        if (item.itemId == android.R.id.home) {
            onBackPressedDispatcher.onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onSaveInstanceState(bundle: Bundle) {
        super.onSaveInstanceState(bundle)
        bundle.putParcelable(SAVED_STATE_KEY_SELECTED_DIRECTORY, selectedDirectory)
        // toArray walks from head to tail, so [B, A, root] is saved in that order and the addLast
        // loop in onCreate rebuilds the same stack.
        bundle.putParcelableArray(
            SAVE_STATE_KEY_DIRECTORY_TREE,
            directoryStack.toArray<DirectoryViewData?>(arrayOfNulls<DirectoryViewData>(0))
        )
    }
}
