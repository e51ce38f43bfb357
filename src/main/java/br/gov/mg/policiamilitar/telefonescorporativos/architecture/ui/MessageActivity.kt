/*
 * Shows the stored messages that MessageViewModel exposes through LiveData in a RecyclerView, and
 * offers dialogs to mark one message read or unread, delete one message, or delete all messages.
 * Every list the observer receives builds a new adapter, stops the refresh spinner and switches
 * between the list and the empty-list view. Swipe-to-refresh and a local broadcast named
 * "new-message-received" both go through reloadMessages, which asks the view model to load again
 * and shows the spinner until the next list arrives. The receiver is registered in onResume and
 * unregistered in onPause and onDestroy. onCreate must inflate the binding before the init methods
 * run, because every one of them reads it.
 */
package br.gov.mg.policiamilitar.telefonescorporativos.architecture.ui

import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View.GONE
import android.view.View.VISIBLE
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import br.gov.mg.policiamilitar.telefonescorporativos.R
import br.gov.mg.policiamilitar.telefonescorporativos.architecture.Application
import br.gov.mg.policiamilitar.telefonescorporativos.architecture.model.room.database.entities.Message
import br.gov.mg.policiamilitar.telefonescorporativos.architecture.ui.adapter.MessageAdapter
import br.gov.mg.policiamilitar.telefonescorporativos.architecture.ui.adapter.MessageOnAction
import br.gov.mg.policiamilitar.telefonescorporativos.architecture.viewmodel.MessageViewModel
import br.gov.mg.policiamilitar.telefonescorporativos.databinding.ActivityMessageBinding
import br.gov.mg.policiamilitar.telefonescorporativos.library.util.AppMessage

class MessageActivity : AppCompatActivity() {
    /**
     * Set only between onResume and onPause; unregisterFilterIntent treats null as nothing
     * registered, so calling it again in onDestroy after onPause does nothing.
     */
    private var brMessageReceived: BroadcastReceiver? = null
    private lateinit var viewModel: MessageViewModel
    /**
     * Stays null until the first list is observed, so the notify call in onResume is skipped
     * before then; replaced on every later emission.
     */
    private var adapter: MessageAdapter? = null
    private lateinit var binding: ActivityMessageBinding

    private fun init() {
        // ViewModelProvider keeps one view model instance per activity scope, so the same instance
        // survives configuration changes.
        viewModel = ViewModelProvider(this)[MessageViewModel::class.java]

        // Observed with this activity as lifecycle owner, so lists arrive only while it is
        // started; each list replaces the whole adapter rather than updating the old one.
        viewModel.messages.observe(this) { lstMessage: List<Message> ->
            // Click on item Action
            val onAction: MessageOnAction = object : MessageOnAction {
                override fun onClick(item: Message) {
                    // A tap only marks an unread message as read; turning a read message back to
                    // unread is done through the long-press dialog.
                    if (!item.read) {
                        viewModel.markAsReadOrUnread(item)
                    }
                }

                override fun onLongClick(item: Message): Boolean {
                    val alertDialog: AlertDialog.Builder = AlertDialog.Builder(this@MessageActivity)
                    alertDialog.setTitle(this@MessageActivity.resources.getString(R.string.mark_as_or_delete))
                    alertDialog.setMessage(this@MessageActivity.resources.getString(R.string.select_an_action))

                    alertDialog.setPositiveButton(
                        this@MessageActivity.resources.getString(if (item.read) R.string.message_mark_as_unread else R.string.message_mark_as_read)
                    ) { _: DialogInterface?, _: Int ->
                        viewModel.markAsReadOrUnread(item)
                        AppMessage.sendSnackBarMessage(
                            binding.content.root,
                            this@MessageActivity.resources.getString(if (item.read) R.string.message_marked_as_read_success else R.string.message_marked_as_not_read_success)
                        )
                    }

                    alertDialog.setNeutralButton(this@MessageActivity.resources.getString(R.string.cancel)) { _: DialogInterface?, _: Int -> }
                    // Delete asks again: the first dialog is cancelled, then a second confirmation
                    // dialog is built and shown.
                    alertDialog.setNegativeButton(this@MessageActivity.resources.getString(R.string.delete)) { dialog: DialogInterface?, which: Int ->
                        dialog!!.cancel()

                        val alertDialog: AlertDialog.Builder =
                            AlertDialog.Builder(this@MessageActivity)
                        alertDialog.setTitle(this@MessageActivity.resources.getString(R.string.delete))
                        alertDialog.setMessage(this@MessageActivity.resources.getString(R.string.message_delete))

                        // Only "yes" deletes; the shorter list then reaches the screen through the
                        // messages observer.
                        alertDialog.setPositiveButton(this@MessageActivity.resources.getString(R.string.yes)) { _: DialogInterface?, _: Int ->

                            viewModel.deleteMessage(item)
                            AppMessage.sendSnackBarMessage(
                                binding.content.root,
                                this@MessageActivity.resources.getString(R.string.message_message_deleted)
                            )
                        }

                        alertDialog.setNegativeButton(this@MessageActivity.resources.getString(R.string.cancel))
                        { _: DialogInterface?, _: Int -> }
                        alertDialog.show()
                    }
                    alertDialog.show()
                    return true
                }

            }

            // Set messages into the adapter
            adapter = MessageAdapter(this@MessageActivity, lstMessage, onAction)

            // Configure the RecyclerView to use the MessageAdapter
            val rvMessages: RecyclerView = binding.content.rvMessages
            // A new LinearLayoutManager is attached together with the new adapter on every
            // emission.
            rvMessages.layoutManager = LinearLayoutManager(rvMessages.context)
            rvMessages.adapter = adapter


            // Disabled refresh layout
            binding.content.swipeRefreshLayout.isRefreshing = false

            // check if recycle view is empty or not
            if (lstMessage.isNotEmpty()) {
                // An empty list hides the RecyclerView and shows llEmptyList instead.
                setRecycleViewVisibility(true)
            } else {
                setRecycleViewVisibility(false)
            }
        }
    }

    private fun initComponents() {
        // presentation adjustments
        setSupportActionBar(binding.toolbar)
        // setSupportActionBar has just installed the toolbar, so supportActionBar is expected to
        // be non-null here; the !! would throw otherwise.
        supportActionBar!!.title = this.resources.getString(R.string.title_messages)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)

        // presentation adjustments
        binding.content.rvMessages.setHasFixedSize(true)

        // presentation adjustments
        binding.content.swipeRefreshLayout.setColorSchemeResources(
            R.color.colorPrimary,
            R.color.colorAccent,
            R.color.colorPrimaryDark
        )

        // action to back pressed
        this.onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            // Back simply finishes the activity; onSupportNavigateUp sends the toolbar's Up arrow
            // through this same callback.
            override fun handleOnBackPressed() {
                // finishing this activity
                println("Back button pressed")
                finish()
            }

        })
    }

    private fun initHandlers() {
        // adjustments to refresh layout
        binding.content.swipeRefreshLayout.setOnRefreshListener { reloadMessages() }
    }

    // Registering to listening app messages
    private fun registerFilterIntent() {
        // A new receiver is created on each resume, after onPause has unregistered and cleared the
        // previous one.
        this.brMessageReceived = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                reloadMessages()
                // Reloads first, so the snackbar and the fresh list appear together with the
                // spinner running.
                AppMessage.sendSnackBarMessage(binding.content.root, "Nova mensagem recebida.")
            }
        }
        // LocalBroadcastManager delivers only broadcasts sent inside this app's process, matched
        // on the action "new-message-received".
        LocalBroadcastManager.getInstance(this@MessageActivity)
            .registerReceiver(this.brMessageReceived!!, IntentFilter("new-message-received"))
    }

    // Reload message list
    private fun reloadMessages() {
        // The spinner stays on until the observer receives the next list; viewModel must already
        // be set by init.
        binding.content.swipeRefreshLayout.isRefreshing = true
        viewModel.loadMessages()
    }

    // Hide or show RecycleView and the empty list view
    private fun setRecycleViewVisibility(visible: Boolean) {
        if (visible) {
            binding.content.llEmptyList.visibility = GONE
            binding.content.rvMessages.visibility = VISIBLE
        } else {
            binding.content.llEmptyList.visibility = VISIBLE
            binding.content.rvMessages.visibility = GONE
        }
    }

    // UnRegistering to listening app messages
    private fun unregisterFilterIntent() {
        if (brMessageReceived != null) {
            // LocalBroadcastManager.getInstance works from the application context, so this is the
            // same instance the receiver was registered with.
            LocalBroadcastManager.getInstance(applicationContext)
                .unregisterReceiver(brMessageReceived!!)
            brMessageReceived = null
        }
    }

    /**
     * Binding is inflated and set first because initComponents, init and initHandlers all use it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // create the presentation binding
        this.binding = ActivityMessageBinding.inflate(layoutInflater)
        setContentView(this.binding.root)

        // Save this activity instance
        Application.currentActivity = this

        // initialize widgets
        this.initComponents()
        // init runs before initHandlers, so viewModel exists before a swipe can call
        // reloadMessages.
        this.init()
        this.initHandlers()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_message, menu)
        return true
    }

    /**
     * onPause normally unregistered already, so this usually finds brMessageReceived null and does
     * nothing.
     */
    override fun onDestroy() {
        // unregister events
        unregisterFilterIntent()
        super.onDestroy()
    }

    /**
     * Both handled items only show dialogs and then fall through to the superclass result instead
     * of returning true.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_delete_all -> {
                val alertDialog: AlertDialog.Builder = AlertDialog.Builder(this)
                alertDialog.setTitle(this.resources.getString(R.string.action_delete_all))
                alertDialog.setMessage(this.resources.getString(R.string.message_delete_all))

                // Only "yes" deletes everything; the snackbar is shown right after the call, and
                // the empty list arrives through the observer.
                alertDialog.setPositiveButton(this.resources.getString(R.string.yes)) { _: DialogInterface?, _: Int ->
                    viewModel.deleteAllMessages()
                    AppMessage.sendSnackBarMessage(
                        binding.content.root,
                        this.resources.getString(R.string.message_all_messages_deleted)
                    )
                }
                alertDialog.setNegativeButton(this.resources.getString(R.string.cancel)) { _: DialogInterface?, _: Int -> }
                alertDialog.show()
            }
            R.id.action_help -> {
                val alertDialog: AlertDialog.Builder = AlertDialog.Builder(this)
                alertDialog.setTitle(this.resources.getString(R.string.title_messages))
                alertDialog.setMessage(this.resources.getString(R.string.messages_help_info))
                alertDialog.setPositiveButton(this.resources.getString(R.string.ok)) { _: DialogInterface?, _: Int -> }
                alertDialog.show()
            }
        }

        // Items not handled above, such as the home button, are left to the superclass.
        return super.onOptionsItemSelected(item)
    }

    override fun onPause() {
        // unregister events
        this.unregisterFilterIntent()
        super.onPause()
    }

    /**
     * Paired with onPause: the receiver only listens while the activity is in the foreground.
     */
    override fun onResume() {
        super.onResume()

        // Save this activity instance
        Application.currentActivity = this

        // register events
        registerFilterIntent()

        // Notify data updates to the RecyclerView.Adapter attached to it
        adapter?.notifyDataSetChanged()
    }

    override fun onSupportNavigateUp(): Boolean {
        // Sends the Up arrow through the back dispatcher, so the callback from initComponents
        // finishes the activity.
        onBackPressedDispatcher.onBackPressed()
        return true
    }

    companion object {
        const val TAG: String = "MessageActivity"
    }
}
