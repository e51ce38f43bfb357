/*
 * Stand-in for the part of Android's job scheduler that Robolectric leaves out: Robolectric's
 * JobScheduler records an enqueued job but drops its work. This one also delivers the work, the
 * way the system would: on the main looper it creates the job's service and hands it each
 * enqueued intent (JobIntentService.onHandleWork), then destroys it. robolectric.properties
 * installs it as the shadow of android.app.JobSchedulerImpl.
 */
package stubs

import android.app.Service
import android.app.job.JobInfo
import android.app.job.JobWorkItem
import android.content.Intent
import android.os.Handler
import android.os.Looper
import androidx.core.app.JobIntentService
import org.robolectric.Robolectric
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowJobScheduler

@Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
class JobSchedulerStub : ShadowJobScheduler.ShadowJobSchedulerImpl() {

    @Implementation
    override fun enqueue(job: JobInfo, work: JobWorkItem): Int {
        val result = schedule(job)
        Handler(Looper.getMainLooper()).post {
            @Suppress("UNCHECKED_CAST")
            val serviceClass = Class.forName(job.service.className) as Class<Service>
            val controller = Robolectric.buildService(serviceClass).create()
            // onHandleWork runs here on the main thread, unlike JobIntentService, which calls it
            // on a background thread.
            ON_HANDLE_WORK.invoke(controller.get(), work.intent)
            controller.destroy()
            cancel(job.id)
        }
        return result
    }

    companion object {
        private val ON_HANDLE_WORK = JobIntentService::class.java
            .getDeclaredMethod("onHandleWork", Intent::class.java)
            .apply { isAccessible = true }
    }
}
