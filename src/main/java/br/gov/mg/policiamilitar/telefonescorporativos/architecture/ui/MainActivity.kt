/*
 * Main screen that lists the corporate contacts, refreshes them from the server on request and
 * checks the Play store for an immediate in-app update. onCreate builds the binding, then runs
 * initComponents, init, initHandlers and checkAppUpdate in that order. Every emission of the view
 * model's contacts LiveData rebuilds the adapter. The swipe gesture or the update button start a
 * server load, and local broadcasts report how it ended. Those receivers exist only between
 * onResume and onPause, so broadcasts sent while the screen is paused are not seen here.
 */
package br.gov.mg.policiamilitar.telefonescorporativos.architecture.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.IntentSender
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import br.gov.mg.policiamilitar.telefonescorporativos.R
import br.gov.mg.policiamilitar.telefonescorporativos.architecture.Application
import br.gov.mg.policiamilitar.telefonescorporativos.architecture.ui.adapter.ContactAdapter
import br.gov.mg.policiamilitar.telefonescorporativos.architecture.viewmodel.MainViewModel
import br.gov.mg.policiamilitar.telefonescorporativos.databinding.ActivityMainBinding
import br.gov.mg.policiamilitar.telefonescorporativos.library.permission.PermissionUtil
import br.gov.mg.policiamilitar.telefonescorporativos.library.preferences.PreferenceManager
import br.gov.mg.policiamilitar.telefonescorporativos.library.util.AppMessage
import br.gov.mg.policiamilitar.telefonescorporativos.library.util.Device
import com.google.android.material.snackbar.Snackbar
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.InstallState
import com.google.android.play.core.install.InstallStateUpdatedListener
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.InstallStatus
import com.google.android.play.core.install.model.UpdateAvailability

/**
 * Implements InstallStateUpdatedListener so it can follow the download and install progress of an
 * update started by checkAppUpdate.
 */
class MainActivity : AppCompatActivity(), InstallStateUpdatedListener {

	companion object {

		const val TAG: String = "MainActivity"
		/**
		 * Passed to startUpdateFlowForResult and compared in onActivityResult, so both places must
		 * use this same value.
		 */
		const val DEF_APP_UPDATE_REQUEST_CODE: Int = 147

	}

	private lateinit var binding: ActivityMainBinding

	private lateinit var viewModel: MainViewModel

	/**
	 * Null until the first contacts emission, and replaced by a new instance on every later one.
	 * Callers therefore use adapter? rather than keeping a reference.
	 */
	private var adapter: ContactAdapter? = null

	/**
	 * Assigned in onCreateOptionsMenu, so it stays null until the action bar menu has been
	 * created.
	 */
	private var searchView: SearchView? = null

	/**
	 * The receivers are kept in fields so unregisterFilterIntent can remove the same instances.
	 * Each is set back to null after removal.
	 */
	private var brNoPermission4ContactSearch: BroadcastReceiver? = null

	private var brInternetConnectionProblem: BroadcastReceiver? = null

	private var brDownloadSuccess: BroadcastReceiver? = null

	private var brDownloadCompleteMini: BroadcastReceiver? = null

	private var brGettingFromServer: BroadcastReceiver? = null

	/**
	 * Set to true when a server load starts. While true, setRecycleViewVisibility keeps the update
	 * button and the IMEI label hidden for an empty list.
	 */
	private var isSearchingFromServer: Boolean = false

	/**
	 * Created in checkAppUpdate. onDestroy uses ?. because the field is null until then.
	 */
	var appUpdateManager: AppUpdateManager? = null

	/**
	 * CANCELED, FAILED and INSTALLED detach this listener, DOWNLOADED asks the user to finish the
	 * install, and every other status is only logged. The !! relies on checkAppUpdate having
	 * assigned the field before registering the listener.
	 */
	override fun onStateUpdate(state: InstallState) {

		Log.e(TAG, "AppUpdate: onStateUpdate...")

		when (state.installStatus()) {
			InstallStatus.CANCELED -> {
				Log.e(TAG, "AppUpdate: Cancelled")

				appUpdateManager!!.unregisterListener(this)
			}

			InstallStatus.DOWNLOADED -> {
				popupSnackbarForCompleteUpdate()
			}

			InstallStatus.FAILED -> {
				Log.e(TAG, "AppUpdate: Failed")

				appUpdateManager!!.unregisterListener(this)
			}

			InstallStatus.INSTALLED -> {
				Log.e(TAG, "AppUpdate: Installed")

				appUpdateManager!!.unregisterListener(this)
			}

			else -> {
				Log.e(TAG, "AppUpdate: Not downloaded yet")
			}
		}

	}

	@SuppressWarnings("deprecation")
	private fun checkAppUpdate() {
		// Kept in a local for the synchronous calls and also stored in the field, which the
		// asynchronous success callback and onStateUpdate read later.
		val appUpdateManager = AppUpdateManagerFactory.create(this@MainActivity)
		this.appUpdateManager = appUpdateManager

		val appUpdateInfoTask = appUpdateManager.appUpdateInfo

		// Runs asynchronously once Play replies. The listener registration below has already
		// happened by then.
		appUpdateInfoTask.addOnSuccessListener { info ->

			Log.e("AVAILABLE_VERSION_CODE", "" + info.availableVersionCode())

			// Both conditions must hold, so an update that only allows the flexible type is
			// ignored here.
			if ((info.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) && info.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {

				Log.e(TAG, ">>>>>>>>>> ######## A new app update is available!")

				try {
					// The outcome of this flow is delivered to onActivityResult under request code
					// 147.
					this@MainActivity.appUpdateManager!!.startUpdateFlowForResult(info, AppUpdateType.IMMEDIATE, this@MainActivity, DEF_APP_UPDATE_REQUEST_CODE)
				} catch (e: IntentSender.SendIntentException) {
					Log.e(TAG, ">>>>>>>>>> ######## Error updating the app.", e)
				}

			}

		}

		// Registered whether or not an update turns out to be available.
		this.appUpdateManager!!.registerListener(this)

	}

	/**
	 * POST_NOTIFICATIONS is added only on API 33 and later. Contacts load here only when
	 * getPermission returns true; otherwise loading waits for onRequestPermissionsResult.
	 */
	private fun checkPermissionAndStart() {
		/* POST_NOTIFICATIONS só é solicitada a partir do Android 13. */
		val permissions = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			arrayOf(
				android.Manifest.permission.WRITE_CONTACTS,
				android.Manifest.permission.CALL_PHONE,
				android.Manifest.permission.READ_PHONE_STATE,
				android.Manifest.permission.READ_CONTACTS,
				android.Manifest.permission.POST_NOTIFICATIONS
			)
		} else {
			arrayOf(
				android.Manifest.permission.WRITE_CONTACTS,
				android.Manifest.permission.CALL_PHONE,
				android.Manifest.permission.READ_PHONE_STATE,
				android.Manifest.permission.READ_CONTACTS
			)
		}

		if (PermissionUtil.getPermission(permissions, this@MainActivity)) {
			viewModel.loadContacts()
		}
	}

	/**
	 * Does nothing until the menu exists or while the search view is already collapsed.
	 */
	private fun hideSearchView() {

		if (null != searchView) {

			if (!searchView!!.isIconified) {
				// The query listener is detached during the collapse so any text change it causes
				// does not reach the adapter filter. It is then reattached so later typing filters
				// again.
				searchView!!.setOnQueryTextListener(null)
				searchView!!.isIconified = true
				searchView!!.onActionViewCollapsed()

				setSearchViewOnQueryTextListener()
			}

		}

	}

	private fun init() {

		// The view model is scoped to this activity, so the same instance survives configuration
		// changes.
		viewModel = ViewModelProvider(this@MainActivity).get(MainViewModel::class.java)

		// Each emission creates new listeners and a new adapter and attaches them, together with a
		// fresh layout manager, to the RecyclerView.
		viewModel.contacts.observe(this@MainActivity, { it ->
			/* A lista de itens está vinculada ao LivedData<>(), sempre que for alterada
			o observador será notificado. Nunca se deve usar um objeto diretamente,
			pois ficará desassociado caso este seja alterado na recarga da lista. */

			val searchByTextListener = object: ContactAdapter.ISearchByTextListener {
				override fun onSearchByText(text: String?) {
					viewModel.searchContactsByText(text)
				}
			}

			val callListener = object : ContactAdapter.ICallListener {
				override fun onCall(phoneNumber: String) {
					callNumber(phoneNumber)
				}
			}

			// Text searches from the adapter go to the view model, and call requests go to
			// callNumber.
			adapter = ContactAdapter(it, this@MainActivity, searchByTextListener, callListener)

			with(binding.content.rvContacts) {
				layoutManager = LinearLayoutManager(context)
				adapter = this@MainActivity.adapter
			}

			// A non-empty list shows the RecyclerView and stops the refresh indicator. An empty
			// list shows the empty-state layout instead.
			if (it.isNotEmpty()) {
				setRecycleViewVisibility(true)
			} else {
				setRecycleViewVisibility(false)
			}

		})

		// On API 29 and later, the IMEI typed into txtImeiDevice is saved to preferences before
		// loading. The isRefreshing check stops a second load from starting while one is running.
		binding.content.btnUpdate.setOnClickListener {

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
				val imei = binding.content.txtImeiDevice.text.toString()

				val preferenceManager = PreferenceManager(this@MainActivity)
				preferenceManager.setImei01(imei)
			}

			if (!binding.content.swipeRefreshLayout.isRefreshing) {
				loadContactsFromServer()
			}

		}

		// Runs last so the contacts observer already exists when loadContacts emits.
		checkPermissionAndStart()
	}

	private fun initComponents() {
		setSupportActionBar(binding.toolbar)

		supportActionBar!!.title = (resources.getString(R.string.title_main))
		// The launcher icon is rescaled to 80 x 80 pixels and shown as the home-as-up indicator.
		val icon = ContextCompat.getDrawable(this@MainActivity, R.mipmap.ic_launcher) as BitmapDrawable
		val iconBitmap = icon.bitmap
		val iconMini: Drawable = BitmapDrawable(resources, Bitmap.createScaledBitmap(iconBitmap, 80, 80, true))
		supportActionBar!!.apply {
			setDisplayHomeAsUpEnabled(true)
			setHomeAsUpIndicator(iconMini)
		}

		binding.content.rvContacts.setHasFixedSize(true)

		/* Cores do indicador do swipe refresh layout. */
		binding.content.swipeRefreshLayout.setColorSchemeResources(
			R.color.colorPrimary,
			R.color.colorAccent,
			R.color.colorPrimaryDark
		)
	}

	private fun initHandlers() {

		// The swipe layout shows its own indicator before this fires, so it calls the load
		// directly without the isRefreshing guard the button uses.
		binding.content.swipeRefreshLayout.setOnRefreshListener {

			loadContactsFromServer()

		}

	}

	/**
	 * The search view is collapsed first so an active filter does not hide the reloaded list. The
	 * indicator is cleared later by a broadcast receiver or by setRecycleViewVisibility(true).
	 */
	private fun loadContactsFromServer() {
		hideSearchView()

		binding.content.swipeRefreshLayout.isRefreshing = true

		isSearchingFromServer = true
		binding.content.btnUpdate.visibility = View.GONE
		binding.content.imeiAparelho.visibility = View.GONE

		viewModel.getContactsFromServer()

		AppMessage.sendSnackBarMessage(
			binding.content.root,
			"Obtendo contatos.\nIsso pode levar algum tempo.")
	}

	/**
	 * LENGTH_INDEFINITE keeps the bar visible until the user taps COMPLETAR, which calls
	 * completeUpdate on the downloaded update.
	 */
	private fun popupSnackbarForCompleteUpdate() {
		val snackbar = Snackbar.make(
			findViewById(android.R.id.content),
			"Atualização quase finalizada!",
			Snackbar.LENGTH_INDEFINITE)
		snackbar.setAction("COMPLETAR") { appUpdateManager!!.completeUpdate() }
		snackbar.setActionTextColor(resources.getColor(R.color.colorAccent))
		snackbar.show()
	}

	/**
	 * Each action string here must match the action of the local broadcast sent for that event.
	 * Called from onResume, paired with unregisterFilterIntent in onPause.
	 */
	private fun registerFilterIntent() {

		brNoPermission4ContactSearch = object: BroadcastReceiver() {
			override fun onReceive(context: Context, intent: Intent) {

				AppMessage.sendSnackBarMessage(
					binding.content.root,
					"Sem permissão para buscar os contatos.")
				binding.content.swipeRefreshLayout.isRefreshing = false

			}
		}

		LocalBroadcastManager
			.getInstance(this@MainActivity)
			.registerReceiver(brNoPermission4ContactSearch!!, IntentFilter("error-imei"))


		brInternetConnectionProblem = object: BroadcastReceiver() {
			override fun onReceive(context: Context, intent: Intent) {

				AppMessage.sendSnackBarMessage(
					binding.content.root,
					"Problemas de conexão com a Internet, verifique sua conexão.")
				binding.content.swipeRefreshLayout.isRefreshing = false

			}
		}

		LocalBroadcastManager
			.getInstance(this@MainActivity)
			.registerReceiver(brInternetConnectionProblem!!, IntentFilter("error-internet"))


		// Reloads the local contacts and invalidates the menu, so onCreateOptionsMenu runs again
		// and assigns a new searchView.
		brDownloadSuccess = object: BroadcastReceiver() {
			override fun onReceive(context: Context, intent: Intent) {
				binding.content.swipeRefreshLayout.isRefreshing = false

				viewModel.loadContacts()
				invalidateOptionsMenu()

				// Only the presence of the "erase" key is checked; its value is never read.
				if (intent.extras != null && intent.extras!!.containsKey("erase")) {
					AppMessage.sendSnackBarMessage(
						binding.content.root,
						"Você não tem permissão para acessar os telefones corporativos. Se acha que isto é um erro, contate o CTT.")
				} else {
					AppMessage.sendSnackBarMessage(
						binding.content.root,
						"Contatos atualizados. As fotos serão atualizadas em segundo plano.")
				}

			}
		}

		LocalBroadcastManager
			.getInstance(this@MainActivity)
			.registerReceiver(brDownloadSuccess!!, IntentFilter("success"))


		// Only redraws the rows of the current adapter; it does not reload the list.
		brDownloadCompleteMini = object: BroadcastReceiver() {
			@SuppressLint("NotifyDataSetChanged")
			override fun onReceive(context: Context, intent: Intent) {
				adapter?.notifyDataSetChanged()
			}
		}

		LocalBroadcastManager
			.getInstance(this@MainActivity)
			.registerReceiver(brDownloadCompleteMini!!, IntentFilter("download-mini"))


		brGettingFromServer = object: BroadcastReceiver() {
			override fun onReceive(context: Context, intent: Intent) {
				binding.content.swipeRefreshLayout.isRefreshing = true
			}
		}

		LocalBroadcastManager
			.getInstance(this@MainActivity)
			.registerReceiver(brGettingFromServer!!, IntentFilter("getting-from-server"))

	}

	/**
	 * The empty branch offers the update button and IMEI label only when the adapter has no filter
	 * text and no server load was started. For example, an empty result of a typed search keeps
	 * both hidden. The adapter!! holds because this is called only from the observer, after the
	 * adapter has been assigned.
	 */
	private fun setRecycleViewVisibility(isVisible: Boolean) {
		if (isVisible) {
			binding.content.llEmptyList.visibility = View.GONE
			binding.content.rvContacts.visibility = View.VISIBLE

			binding.content.swipeRefreshLayout.isRefreshing = false
		} else {
			binding.content.llEmptyList.visibility = View.VISIBLE
			binding.content.rvContacts.visibility = View.GONE

			if (TextUtils.isEmpty(adapter!!.filterText) && !isSearchingFromServer) {
				binding.content.btnUpdate.visibility = View.VISIBLE
				binding.content.imeiAparelho.visibility = View.VISIBLE

				// On API 29 and later the label asks the user to dial *#06# and type the IMEI into
				// txtImeiDevice, which is then shown.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
					binding.content.imeiAparelho.text = "Não foi possível obter o IMEI automaticamente. Digite o código *#06# no discador do seu aparelho para obtê-lo."
					binding.content.txtImeiDevice.visibility = View.VISIBLE
				} else {
					if (ContextCompat.checkSelfPermission(this@MainActivity,
							android.Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
						// Without READ_PHONE_STATE it requests permissions and returns. The button
						// is then visible, but the label keeps its previous text.
						checkPermissionAndStart()

						return
					}

					val imeis = Device().getIMEIs(this@MainActivity)
					// Takes the first IMEI, or null when the list is empty.
					val imei = imeis.takeIf { it.isNotEmpty() }?.get(0)

					binding.content.imeiAparelho.text = "Aparelho: $imei"
				}
			} else {
				binding.content.btnUpdate.visibility = View.GONE
				binding.content.imeiAparelho.visibility = View.GONE
			}
		}
	}

	/**
	 * Change and submit both filter the current adapter. Returning false leaves SearchView to
	 * apply its own default handling.
	 */
	private fun setSearchViewOnQueryTextListener() {

		/* Listener para filtragem dos contatos no SearchView. */
		searchView!!.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
			override fun onQueryTextChange(text: String): Boolean {
				adapter?.getFilter()?.filter(text)

				return false
			}

			override fun onQueryTextSubmit(text: String): Boolean {
				adapter?.getFilter()?.filter(text)

				return false
			}
		})

	}

	/**
	 * Each receiver is removed only if still set and then cleared. This way the call from
	 * onDestroy after onPause does nothing. getInstance returns the same manager instance used for
	 * registration.
	 */
	private fun unregisterFilterIntent() {

		if (null != brNoPermission4ContactSearch) {
			LocalBroadcastManager.getInstance(applicationContext)
				.unregisterReceiver(brNoPermission4ContactSearch!!)
			brNoPermission4ContactSearch = null
		}

		if (null != brInternetConnectionProblem) {
			LocalBroadcastManager.getInstance(applicationContext)
				.unregisterReceiver(brInternetConnectionProblem!!)
			brInternetConnectionProblem = null
		}

		if (null != brDownloadSuccess) {
			LocalBroadcastManager.getInstance(applicationContext)
				.unregisterReceiver(brDownloadSuccess!!)
			brDownloadSuccess = null
		}

		if (null != brDownloadCompleteMini) {
			LocalBroadcastManager.getInstance(applicationContext)
				.unregisterReceiver(brDownloadCompleteMini!!)
			brDownloadCompleteMini = null
		}

		if (null != brGettingFromServer) {
			LocalBroadcastManager.getInstance(applicationContext)
				.unregisterReceiver(brGettingFromServer!!)
			brGettingFromServer = null
		}
	}

	/**
	 * ACTION_DIAL opens the dialer with the number filled in and does not place the call.
	 * runOnUiThread lets the adapter's listener call this from any thread.
	 */
	fun callNumber(phoneNumber: String) {
		runOnUiThread {
			val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phoneNumber"))
			intent.flags = Intent.FLAG_ACTIVITY_NO_USER_ACTION or Intent.FLAG_ACTIVITY_NEW_TASK
			startActivity(intent)
		}
	}

	/**
	 * A non-OK result of the update flow is only logged; the activity keeps running.
	 */
	@SuppressWarnings("deprecation")
	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		super.onActivityResult(requestCode, resultCode, data)

		if (requestCode == DEF_APP_UPDATE_REQUEST_CODE) {

			if (resultCode != Activity.RESULT_OK) {
				Log.e(TAG, "Update flow failed! Result code: " + resultCode)
			}

		}

	}

	/**
	 * The binding must be inflated before the init methods, since all of them read views through
	 * it.
	 */
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		this.binding = ActivityMainBinding.inflate(layoutInflater)
		setContentView(binding.root)

		// Also set again in onResume, so it points at this activity whenever the activity returns
		// to the foreground.
		Application.currentActivity = this

		initComponents()

		init()

		initHandlers()

		checkAppUpdate()
	}

	/**
	 * Called again after invalidateOptionsMenu, which replaces searchView and reattaches its query
	 * listener.
	 */
	override fun onCreateOptionsMenu(menu: Menu): Boolean {
		// Inflate the menu; this adds items to the action bar if it is present.
		menuInflater.inflate(R.menu.menu_main, menu)

		val actionSearch: MenuItem = menu.findItem(R.id.action_search)
		val actionMessages: MenuItem = menu.findItem(R.id.action_messages)

		searchView = (actionSearch.actionView as SearchView)

		setSearchViewOnQueryTextListener()

		actionSearch.setOnActionExpandListener(object : MenuItem.OnActionExpandListener {
			// Collapsing the search reloads the full contact list, replacing any result produced
			// by searchContactsByText. Returning true allows the collapse.
			override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
				Log.i(TAG, "onMenuItemActionCollapse " + item.itemId)

				viewModel.loadContacts()
				return true
			}

			override fun onMenuItemActionExpand(item: MenuItem): Boolean {
				Log.i(TAG, "onMenuItemActionExpand " + item.itemId)
				return true
			}
		})

		actionMessages.setOnMenuItemClickListener {
			startActivity(Intent(this@MainActivity, MessageActivity::class.java))
			true
		}

		return true
	}

	/**
	 * Removes the receivers if still registered and detaches the update listener, which may still
	 * be attached if no terminal install status arrived.
	 */
	override fun onDestroy() {
		unregisterFilterIntent()

		appUpdateManager?.unregisterListener(this)

		super.onDestroy()
	}

	/**
	 * From here on the receivers are gone, so load results broadcast while paused do not reach
	 * this screen.
	 */
	override fun onPause() {
		unregisterFilterIntent()

		super.onPause()
	}

	/**
	 * Any denied permission sends the user to the home screen instead of finishing the activity.
	 * The requestCode is not checked. An empty grantResults array leaves the flag true, so
	 * loadContacts runs.
	 */
	override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults)

		/* Verificação nas permissões acionada. */
		var isEverythingAccepted = true

		for (grantResult in grantResults) {
			if (grantResult == PackageManager.PERMISSION_DENIED) {
				isEverythingAccepted = false
			}
		}

		if (isEverythingAccepted) {
			viewModel.loadContacts()
		} else {

			/* Sem as permissões o aplicativo não funciona devido a interface que
			depende de telefones para ligação e o algoritmo de obtenção dos contatos,
			tanto no modelo Full quanto no Mini. */
			AppMessage.sendSnackBarMessage(binding.content.root, "Aplicativo sem permissão no sistema operacional.")

			val fecharApp: Intent = Intent(Intent.ACTION_MAIN)
			fecharApp.addCategory(Intent.CATEGORY_HOME)
			fecharApp.flags = Intent.FLAG_ACTIVITY_NEW_TASK
			startActivity(fecharApp)
		}

	}

	/**
	 * Re-registers the receivers removed in onPause and redraws the rows of the current adapter.
	 */
	override fun onResume() {
		super.onResume()

		Application.currentActivity = this

		registerFilterIntent()

		adapter?.notifyDataSetChanged()

		/* Atualiza a lista a cada retorno à tela. */
	}

}
