/*
 * Shows a QR code for the first user held by the activity's UserMainViewModel. After the activity
 * is created, the fragment observes userEntities. For each non-empty list it wraps the first
 * userId in UserQrCodeData and turns it into JSON. It encodes that JSON into a 500x500 bitmap on a
 * background coroutine and stores it in qrCodeImage. The bitmap is then posted to the image view
 * through the fragment's MainScope, which is cancelled in onDestroy.
 */
package com.gartenex.dinsowmini.activity.usermain

import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.gartenex.dinsowmini.R
import com.gartenex.dinsowmini.lib.utils.LogUtils
import com.google.gson.GsonBuilder
import com.google.zxing.BarcodeFormat
import com.google.zxing.MultiFormatWriter
import com.google.zxing.WriterException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * Coroutines started with launch here run on the main thread and are cancelled together by
 * cancel() in onDestroy.
 */
class UserQrCodeFragment : Fragment(), CoroutineScope by MainScope() {

    private lateinit var viewModel: UserMainViewModel

    /**
     * Written by the background encoding coroutine and read on the main thread by displayQrCode;
     * holds the most recently generated code.
     */
    var qrCodeImage: Bitmap? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_user_qrcode, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    override fun onStop() {
        super.onStop()
    }

    override fun onDestroy() {
        // Cancels only MainScope jobs, such as a pending displayQrCode; work started on
        // GlobalScope keeps running.
        cancel()
        super.onDestroy()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Get view model
        val lifeCycleActivity = this.activity
        // Scoping the provider to the activity gives this fragment the same UserMainViewModel
        // instance as its host activity; a detached fragment throws instead.
        viewModel = (if(lifeCycleActivity != null)
            ViewModelProvider(lifeCycleActivity).get(UserMainViewModel::class.java)
        else
            null) ?: throw Exception("Invalid activity")

        // Observes
        viewModel.userEntities.observe(viewLifecycleOwner, Observer { userEntities ->
            val logKey = LogUtils.formatLogKey(CLASSNAME, "observe_userEntities")
            // An empty list leaves the previous image untouched, and only the first entity's id is
            // encoded.
            if(userEntities.isNotEmpty()) {
                // Runs on GlobalScope's default dispatcher, off the main thread and not tied to
                // the fragment lifecycle.
                GlobalScope.launch {
                    val userId = userEntities[0].userId
                    val userQrcodeData = UserQrCodeData(
                        userId
                    )
                    // Only @Expose fields are written, producing an object with id_type and
                    // id_value keys.
                    val gson = GsonBuilder().excludeFieldsWithoutExposeAnnotation().create()
                    val userQrcodeDataJson = gson.toJson(userQrcodeData)
                    Timber.tag("dinsowmini").d("$logKey json: $userQrcodeDataJson")
                    qrCodeImage = generateQRCode( userQrcodeDataJson )
                    if(qrCodeImage != null) {
                        displayQrCode()
                    }
                }
            }
        })
    }

    /**
     * Copies each cell of the encoded bit matrix into a same-sized bitmap as a black or white
     * pixel. On an encoding error it logs the error and returns the bitmap with no pixels set, so
     * callers always get a 500x500 bitmap.
     */
    fun generateQRCode(text: String): Bitmap {
        val logKey = LogUtils.formatLogKey(CLASSNAME, "generateQRCode")

        val width = 500
        val height = 500
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val codeWriter = MultiFormatWriter()
        try {
            // The matrix is requested at the bitmap's size, so get(x, y) stays within 0..499 on
            // both axes.
            val bitMatrix = codeWriter.encode(text, BarcodeFormat.QR_CODE, width, height)
            for (x in 0 until width) {
                for (y in 0 until height) {
                    bitmap.setPixel(x, y, if (bitMatrix.get(x, y)) Color.BLACK else Color.WHITE)
                }
            }
        } catch (e: WriterException) {
            Timber.tag("dinsowmini").e("$logKey write qr code fail. error: ${e.message}")
        } catch (e: Exception) {
            Timber.tag("dinsowmini").e("$logKey write qr code fail. error: ${e.message}")
        }
        return bitmap
    }

    fun displayQrCode() {
        // generateQRCode runs on a background thread, so the image view is updated on the main
        // thread.
        launch(Dispatchers.Main) {
            // The view may already be gone when the QR code is ready
            view?.findViewById<AppCompatImageView>(R.id.user_qrcode_imageview)?.setImageBitmap( qrCodeImage )
        }
    }

    companion object {
        private const val CLASSNAME = "UserQrCodeFragment"

        @JvmStatic
        fun newInstance(): UserQrCodeFragment {
            return UserQrCodeFragment()
        }
    }
}
