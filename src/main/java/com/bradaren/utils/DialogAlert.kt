package com.bradaren.utils

import android.content.Context
import androidx.appcompat.app.AlertDialog

object DialogAlert {
    /**
     * A dialog builder titled with the stored security question. Callers add the answer field and
     * buttons.
     */
    @JvmStatic
    fun getDialog(context: Context, question: String?): AlertDialog.Builder {
        return AlertDialog.Builder(context).setTitle(question)
    }
}
