/*
 * Shows a bottom sheet confirming an upload, with a message picked from the TypeSuccessUpload
 * passed in the arguments. The close button only dismisses the sheet. onDismiss then notifies the
 * listener, so swiping the sheet away also reaches onExit.
 */
package com.quatafen.book_reader.fragments.bottomsheets

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.quatafen.book_reader.OnConfirmUpload
import com.quatafen.book_reader.R
import com.quatafen.book_reader.models.TypeSuccessUpload

/**
 * Tells the user that the upload in "type_upload" went through; closing it calls onExit.
 */
class SuccessUploadFragment : BottomSheetDialogFragment() {
    /**
     * This is a plain field, not saved state. A fragment the system rebuilds has no listener until
     * setListener runs again, and onExit is skipped until then.
     */
    private var listener: OnConfirmUpload? = null

    fun setListener(listener: OnConfirmUpload) {
        this.listener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_success_upload, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Missing arguments, a missing key or any other value all fall through to the generic
        // message.
        view.findViewById<TextView>(R.id.message)?.text = when (arguments?.getSerializable("type_upload")) {
            TypeSuccessUpload.VIDEO_UPLOAD -> "Tu video se está procesando, te avisaremos cuando sea público"
            TypeSuccessUpload.IMAGE_UPLOAD -> "Tus imágenes se publicaron con éxito"
            else -> "Tu publicación se realizó con éxito"
        }
        view.findViewById<Button>(R.id.close_button)?.setOnClickListener { dismiss() }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        listener?.onExit()
    }
}
