/*
 * Shows a list of Contact rows in a RecyclerView, each with a name label, a phone number, a call
 * button and an avatar. onCreateViewHolder inflates list_item_contact into a ContactHolder, and
 * onBindViewHolder fills that holder from lstData by position through bind. Call taps go to the
 * optional ICallListener, carrying the number shown in the row. The Filter returned by getFilter
 * leaves lstData unchanged: it normalizes the query text, stores it in filterText and passes it to
 * the optional ISearchByTextListener.
 */
package br.gov.mg.policiamilitar.telefonescorporativos.architecture.ui.adapter

import android.app.Dialog
import android.content.Context
import android.graphics.BitmapFactory
import android.net.Uri
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.Filter
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import br.gov.mg.policiamilitar.telefonescorporativos.R
import br.gov.mg.policiamilitar.telefonescorporativos.architecture.model.room.database.entities.Contact
import br.gov.mg.policiamilitar.telefonescorporativos.library.storage.DataManager

import java.util.Locale

//region ContactAdapter Class

class ContactAdapter(private var lstData: List<Contact>, private val context: Context, private val onSearchByTextListener: ISearchByTextListener?, private val onCallListener: ICallListener?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    //region Companion Object

    companion object {
        const val TAG = "ContactAdapter"
    }

    //endregion

    //region Private Properties

    private val mInflater: LayoutInflater = LayoutInflater.from(context)

    //endregion

    //region Internal Properties

    var filterText: String = ""

    //endregion

    //region Listener Interfaces

    interface ISearchByTextListener {
        /**
         * Receives the lowercased, trimmed query from filterResults; it can be an empty string
         * once trimming removes everything.
         */
        fun onSearchByText(text: String?)
    }

    interface ICallListener {
        /**
         * Receives the text of the row's number label, which bind sets from Contact.phoneNumber.
         */
        fun onCall(number: String)
    }

    //endregion

    //region RecyclerView.Adapter Methods

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ContactHolder {
        // Inflated against parent so layout params apply, but not attached, because RecyclerView
        // attaches item views itself.
        val view = mInflater.inflate(R.layout.list_item_contact, parent, false)
        // Every view type gets a ContactHolder; viewType is not consulted.
        return ContactHolder(context, onCallListener, view)
    }

    override fun getItemCount(): Int {
        return lstData.size
    }

    /**
     * Any holder that is not a ContactHolder is cast to LoadingViewHolder and only has its spinner
     * set to indeterminate; a holder of another type would throw ClassCastException.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is ContactHolder -> {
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

    private fun filterResults(text: String) {
        // Keeps the query so callers can read it back through filterText.
        filterText = text
        // Lowercases with the default locale and strips leading and trailing characters at or
        // below space, control characters included, so "  Silva\n" becomes "silva".
        filterText = filterText.lowercase(Locale.getDefault()).trim { it <= ' ' }
        onSearchByTextListener?.onSearchByText(filterText)
    }

    /**
     * RecyclerView only asks for positions below getItemCount, so this index stays inside lstData.
     */
    private fun getItem(position: Int): Contact {
        return lstData[position]
    }

    //endregion

    //region Internal Methods

    fun getFilter(): Filter {
        // Builds a new ContactFilter, tied to this adapter, on each call.
        return ContactFilter(this)
    }

    //endregion

    //region Internal Subclasses

    inner class ContactHolder(private val ctx: Context, private val onCallListener: ICallListener?, itemView: View?) : RecyclerView.ViewHolder(itemView!!), View.OnClickListener {

        //region Private Properties

        private var mView: View? = null
        private var ibtnCall: ImageButton? = null
        private var lblContactName: TextView? = null
        private var lblContactNumber: TextView? = null
        private var imageViewAvatar: ImageView? = null
        /**
         * Holds the contact from the latest bind, replaced each time the recycled holder is
         * rebound.
         */
        private var contact: Contact? = null

        init {
            // Looks up the child views once per holder so bind does not repeat findViewById;
            // itemView must be non-null, because the superclass call already asserts it with !!.
            setup(itemView)
        }

        //endregion

        //region Private Methods

        private fun setup(itemView: View?) {
            mView = itemView
            // list_item_contact must contain these ids, otherwise the later !! uses throw
            // NullPointerException.
            lblContactName = mView!!.findViewById(R.id.lblContactName)
            lblContactNumber = mView!!.findViewById(R.id.lblContactNumber)
            ibtnCall = mView!!.findViewById(R.id.ibtnCall)
            imageViewAvatar = mView!!.findViewById(R.id.imageViewAvatar)
        }

        //endregion

        //region Internal Methods

        fun bind(contact: Contact) {
            this.contact = contact
            // A contact with no policeNumber gets the fixed unit avatar and no popup; the click
            // listener is cleared because a recycled holder may still carry the popup listener
            // from an earlier contact.
            if (TextUtils.isEmpty(contact.policeNumber)) {
                val bm = BitmapFactory.decodeResource(ctx.resources, R.drawable.unidade)
                imageViewAvatar!!.setImageBitmap(bm)
                imageViewAvatar!!.setOnClickListener(null)
            } else {
                imageViewAvatar!!.setOnClickListener {
                    val dialog = Dialog(ctx)
                    dialog.setContentView(R.layout.popup)
                    val img = dialog.findViewById<ImageView>(R.id.img)
                    // Builds the full-size photo path from policeNumber plus _full.jpg through
                    // DataManager; the popup falls back to the bundled thumb drawable when that
                    // file is absent.
                    val file = DataManager.getImageFile(contact.policeNumber + "_full.jpg", ctx)
                    if (file.exists()) {
                        img.setImageURI(Uri.fromFile(file))
                    } else {
                        img.setImageBitmap(BitmapFactory.decodeResource(ctx.applicationContext.resources, R.drawable.thumb))
                    }
                    val btnCall = dialog.findViewById<Button>(R.id.btnCall)
                    btnCall.setOnClickListener {
                        if (onCallListener != null) {
                            // Reads the number from the row label at tap time rather than from the
                            // contact object.
                            onCallListener.onCall(lblContactNumber!!.text.toString())
                        }
                    }
                    dialog.show()
                }
                // The row itself shows the _mini.jpg variant, checked again on every bind, with
                // thumb_mini as the fallback.
                val file = DataManager.getImageFile(contact.policeNumber + "_mini.jpg", ctx)
                if (file.exists()) {
                    imageViewAvatar!!.setImageURI(Uri.fromFile(file))
                } else {
                    val bm = BitmapFactory.decodeResource(ctx.applicationContext.resources, R.drawable.thumb_mini)
                    imageViewAvatar!!.setImageBitmap(bm)
                }
            }
            // Uses name, or unit when name is empty, then appends " - " and the complement when
            // complement is non-empty; for example, an empty name with unit "A" and complement "B"
            // gives "A - B".
            lblContactName!!.text = if (TextUtils.isEmpty(contact.name)) {
                contact.unit + (if (TextUtils.isEmpty(contact.complement)) "" else " - " + contact.complement)
            } else {
                contact.name + (if (TextUtils.isEmpty(contact.complement)) "" else " - " + contact.complement)
            }
            lblContactNumber!!.text = contact.phoneNumber
            // Reassigned on every bind; the listener uses the onCallListener handed in by
            // onCreateViewHolder.
            ibtnCall!!.setOnClickListener {
                if (onCallListener != null) {
                    onCallListener.onCall(lblContactNumber!!.text.toString())
                }
            }
        }

        //endregion

        //region View.OnClickListener Methods

        override fun onClick(view: View) {
            // Forwards the same label text as the call button, and does nothing when no listener
            // was given.
            if (onCallListener != null) {
                onCallListener.onCall(lblContactNumber!!.text.toString())
            }
        }

        //endregion

    }

    inner class LoadingViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        //region Internal Properties

        var progressBar: ProgressBar

        //endregion

        //region Contructor

        init {
            // The item layout must contain a view with the progressBar1 id.
            progressBar = itemView.findViewById(R.id.progressBar1)
        }

        //endregion

    }

    private inner class ContactFilter internal constructor(private val adapter: ContactAdapter) : Filter() {

        //region Filter Methods

        override fun performFiltering(charSequence: CharSequence): FilterResults {
            // Returns empty results without reading the query; the work is done in publishResults.
            return FilterResults()
        }

        override fun publishResults(charSequence: CharSequence, filterResults: FilterResults) {
            // Passes the raw query to filterResults for normalizing; the adapter's list is not
            // narrowed here.
            adapter.filterResults(charSequence.toString())
        }

        //endregion

    }

    //endregion

}
