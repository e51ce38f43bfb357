/*
 * Shows Message rows in a RecyclerView, each with a title, a date, a read-state icon and a body.
 * onCreateViewHolder inflates list_item_message into a MessageHolder, and onBindViewHolder binds
 * the Message at that position. An unread message hides its body behind a placeholder string. Taps
 * and long presses go to the MessageOnAction given at construction, which receives the bound
 * Message.
 */
package br.gov.mg.policiamilitar.telefonescorporativos.architecture.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import br.gov.mg.policiamilitar.telefonescorporativos.R
import br.gov.mg.policiamilitar.telefonescorporativos.architecture.model.room.database.entities.Message

import java.text.SimpleDateFormat
import java.util.Locale

//region MessageAdapter Class

class MessageAdapter(private val context: Context, private var lstData: List<Message>, private var onAction: MessageOnAction) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    //region Companion Object

    companion object {
        const val TAG = "MessageAdapter"
    }

    //endregion

    //region Private Properties

    private var sdf = SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault())
    private val mInflater: LayoutInflater = LayoutInflater.from(context)

    //endregion

    //region RecyclerView.Adapter Methods

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MessageHolder {
        val view = mInflater.inflate(R.layout.list_item_message, parent, false)
        // Every view type gets a MessageHolder; viewType is not consulted.
        return MessageHolder(context, view)
    }

    override fun getItemCount(): Int {
        return lstData.size
    }

    /**
     * Any other holder is cast to LoadingViewHolder and only has its spinner set to indeterminate;
     * a holder of another type would throw ClassCastException.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is MessageHolder -> {
                val item = getItem(position)
                holder.bind(item)
            }
            else -> {
                (holder as LoadingViewHolder).progressBar.isIndeterminate = true
            }
        }
    }

    //endregion

    //region Private Methods

    private fun getItem(position: Int): Message {
        // RecyclerView only asks for positions below getItemCount, so this index stays inside
        // lstData.
        return lstData[position]
    }

    //endregion

    //region Internal Subclasses

    inner class MessageHolder(private val ctx: Context, itemView: View?) : RecyclerView.ViewHolder(itemView!!) {

        //region Private Properties

        private var mView: View? = null
        private var lblMessageTitle: TextView? = null
        private var lblMessageBody: TextView? = null
        private var lblMessageDate: TextView? = null
        private var imgMessageIcon: ImageView? = null

        init {
            // Caches the child views once per holder; itemView must be non-null, because the
            // superclass call asserts it with !!.
            setup(itemView)
        }

        //endregion

        //region Private Methods

        private fun setup(itemView: View?) {
            mView = itemView
            lblMessageDate = mView!!.findViewById(R.id.lblMessageDate)
            lblMessageTitle = mView!!.findViewById(R.id.lblMessageTitle)
            lblMessageBody = mView!!.findViewById(R.id.lblMessageBody)
            imgMessageIcon = mView!!.findViewById(R.id.imgMessageIcon)
        }

        //endregion

        //region Internal Methods

        fun bind(message: Message) {
            // Only a read message shows its body; an unread one shows the message_tap_to_see
            // string instead, so body text never appears before read is true.
            if (message.read) {
                imgMessageIcon!!.setImageResource(R.drawable.ic_message_read_24)
                lblMessageBody!!.text = message.body
            } else {
                imgMessageIcon!!.setImageResource(R.drawable.ic_message_not_read_24)
                lblMessageBody!!.text = context.resources.getString(R.string.message_tap_to_see)
            }
            val creationDate = message.creationDate
            // Uses the adapter's shared sdf, which gives a zero-padded day/month/year and 24-hour
            // time, so 5:07 pm shows as 17:07; a null creationDate clears the label instead of
            // leaving text from a previous row.
            lblMessageDate!!.text = if (creationDate != null) sdf.format(creationDate) else null
            lblMessageTitle!!.text = message.title
            // Listeners are set again on every bind so they capture this position's message rather
            // than one from an earlier use of the recycled holder.
            mView!!.setOnClickListener { onAction.onClick(message) }
            // The Boolean returned by onLongClick goes back to the view and decides whether the
            // long press is consumed.
            mView!!.setOnLongClickListener { onAction.onLongClick(message) }

        }

        //endregion

    }

    inner class LoadingViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        //region Internal Properties

        var progressBar: ProgressBar

        init {
            // The item layout must contain a view with the progressBar1 id.
            progressBar = itemView.findViewById(R.id.progressBar1)
        }

        //endregion

    }

    //endregion

}
