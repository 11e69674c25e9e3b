/*
 * A Compose screen for entering content into the view model's text and submitting it. The text can
 * be typed, pasted from the system clipboard, decoded from a QR code in an image file, or loaded
 * from a text file, and every path ends in model.updateText. The screen reads the text, the
 * detected content type, the loading flag and the submit result as collected state, so each change
 * in the view model redraws it. Submitting, from the Add button or the Enter key, calls
 * model.submit. A successful result waits one second, clears the result and calls onDone, while a
 * failure stays on screen until dismissed.
 */
package llc.itdev.incy.presentation.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Error
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.delay

import com.google.zxing.BinaryBitmap
import com.google.zxing.MultiFormatReader
import com.google.zxing.NotFoundException
import com.google.zxing.client.j2se.BufferedImageLuminanceSource
import com.google.zxing.common.HybridBinarizer

import java.awt.FileDialog
import java.awt.Toolkit
import java.awt.datatransfer.DataFlavor

import llc.itdev.incy.presentation.i18n.AppLocale
import llc.itdev.incy.presentation.theme.AppTheme
import llc.itdev.incy.presentation.viewmodel.AddContentViewModel
import llc.itdev.incy.presentation.viewmodel.ContentType

@Composable
fun AddContent(model: AddContentViewModel, onDone: () -> Unit) {
    // Theme colours and localized strings are looked up during composition, so every label and
    // colour below comes from these two holders.
    val colors = AppTheme.localColors().current
    val strings = AppLocale.localStrings().current
    // Each collectAsState subscribes to a view model stream, and each new value recomposes this
    // function with the fresh reading.
    val text by model.text().collectAsState()
    val status by model.contentType().collectAsState()
    val busy by model.isLoading().collectAsState()
    val result by model.result().collectAsState()
    // Multi-config content turns the input into a 150dp multi-line field and stops Enter from
    // submitting, so Enter can be used to separate lines.
    val isMultipleMode = status == ContentType.MULTIPLE_CONFIGS

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(colors.background())
            .padding(20.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                text = strings.addContentTitle(),
                color = colors.textPrimary(),
                fontSize = 20.sp,
                fontWeight = FontWeight.Bold,
            )
            Spacer(modifier = Modifier.weight(1f))
            // The type badge appears only once the view model has recognised the content and there
            // is some text, so an empty field never shows a stale label.
            if (status != ContentType.UNKNOWN && text.isNotEmpty()) {
                Text(
                    text = status.label(),
                    color = colors.accent(),
                    fontSize = 11.sp,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier
                        .background(
                            colors.accent().copy(alpha = .15f),
                            RoundedCornerShape(20.dp),
                        )
                        .padding(horizontal = 10.dp, vertical = 5.dp),
                )
            }
        }

        // This one flag gates both the Add button and the Enter shortcut. For example, text of
        // only spaces is not blank-free, so adding stays disabled even if a type was detected, and
        // it also stays disabled while a submit is running.
        val canAdd = text.isNotBlank() && status != ContentType.UNKNOWN && !busy

        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // Every edit goes through model.updateText rather than local state, so the view model
            // decides the content type from the same text the field shows.
            OutlinedTextField(
                value = text,
                onValueChange = { model.updateText(it) },
                modifier = Modifier
                    .weight(1f)
                    .height(if (isMultipleMode) 150.dp else 52.dp)
                    .onKeyEvent { e ->
                        if (e.type == KeyEventType.KeyDown &&
                            e.key == Key.Enter &&
                            !isMultipleMode &&
                            canAdd
                        ) {
                            // Only KeyDown is acted on, so one press submits once. Returning true
                            // marks the event as handled, while false lets Enter continue as
                            // normal input.
                            model.submit()
                            true
                        } else {
                            false
                        }
                    },
                singleLine = !isMultipleMode,
                textStyle = TextStyle(color = colors.textPrimary(), fontSize = 13.sp),
                placeholder = { Text(strings.addContentPlaceholder(), color = colors.textHint()) },
                shape = RoundedCornerShape(12.dp),
                colors = OutlinedTextFieldDefaults.colors(
                    focusedContainerColor = colors.surface(),
                    unfocusedContainerColor = colors.surface(),
                    cursorColor = colors.accent(),
                    focusedBorderColor = colors.accent(),
                    unfocusedBorderColor = colors.border(),
                ),
            )

            // The clipboard's string replaces the whole field rather than being inserted at the
            // cursor. If the clipboard holds no text, getData throws, the exception is swallowed,
            // and the field is left unchanged.
            OutlinedButton(
                onClick = {
                    try {
                        (Toolkit.getDefaultToolkit().systemClipboard.getData(DataFlavor.stringFlavor)
                            as? String)?.let { model.updateText(it) }
                    } catch (_: Exception) {}
                },
                colors = ButtonDefaults.outlinedButtonColors(
                    contentColor = colors.accent(),
                ),
                border = ButtonDefaults.outlinedButtonBorder(enabled = true).copy(
                    brush = SolidColor(colors.accent().copy(alpha = 0.5f)),
                ),
            ) { Text("Paste") }

            // Setting isVisible on a LOAD FileDialog blocks until the user picks a file or
            // cancels. On cancel, files is empty and the handler returns without touching the
            // text.
            OutlinedButton(
                onClick = {
                    val fd = FileDialog(null as java.awt.Frame?, strings.selectQrImage(), FileDialog.LOAD)
                    fd.filenameFilter = java.io.FilenameFilter { _, name ->
                        val lower = name.lowercase()
                        // Extensions are compared in lower case, so "CODE.PNG" matches as
                        // "code.png".
                        lower.endsWith(".png") || lower.endsWith(".jpg") || lower.endsWith(".jpeg") ||
                            lower.endsWith(".bmp") || lower.endsWith(".gif") || lower.endsWith(".webp")
                    }
                    fd.isVisible = true
                    val file = fd.files.firstOrNull() ?: return@OutlinedButton
                    try {
                        // ImageIO.read returns null when no installed reader understands the file,
                        // and in that case the handler quietly does nothing.
                        val bufferedImage = javax.imageio.ImageIO.read(file) ?: return@OutlinedButton
                        // The image is turned into luminance values, binarized with
                        // HybridBinarizer, and then passed to MultiFormatReader, which tries each
                        // barcode format it supports.
                        val source = BufferedImageLuminanceSource(bufferedImage)
                        val binaryBitmap = BinaryBitmap(HybridBinarizer(source))
                        // decode throws NotFoundException when no code is found in the image. That
                        // case and any other failure are caught below and ignored, leaving the
                        // current text as it was.
                        val result = MultiFormatReader().decode(binaryBitmap)
                        // The decoded payload replaces the field text, and the view model then
                        // classifies it like typed input.
                        model.updateText(result.text)
                    } catch (_: NotFoundException) {
                    } catch (_: Exception) {}
                },
                colors = ButtonDefaults.outlinedButtonColors(
                    contentColor = colors.accent(),
                ),
                border = ButtonDefaults.outlinedButtonBorder(enabled = true).copy(
                    brush = SolidColor(colors.accent().copy(alpha = 0.5f)),
                ),
            ) { Text("QR") }

            OutlinedButton(
                onClick = {
                    val fd = FileDialog(null as java.awt.Frame?, strings.selectConfigFile(), FileDialog.LOAD)
                    // Config-like extensions, or files without any extension
                    fd.filenameFilter = java.io.FilenameFilter { _, name ->
                        val lower = name.lowercase()
                        // Names with no dot at all are accepted, so "config" matches.
                        // "settings.conf.bak" does not, because only the final suffix is checked.
                        lower.endsWith(".conf") || lower.endsWith(".json") || lower.endsWith(".log") ||
                            lower.endsWith(".txt") || !lower.contains(".")
                    }
                    fd.isVisible = true
                    val file = fd.files.firstOrNull() ?: return@OutlinedButton
                    val content = try {
                        // The whole file is read as UTF-8. Any read failure becomes null and is
                        // treated the same as an empty file.
                        file.readText(Charsets.UTF_8)
                    } catch (_: Exception) {
                        null
                    }
                    if (!content.isNullOrBlank()) {
                        // Blank files are ignored, and non-blank content is trimmed so that
                        // leading or trailing newlines do not reach the view model.
                        model.updateText(content.trim())
                    }
                },
                colors = ButtonDefaults.outlinedButtonColors(
                    contentColor = colors.success(),
                ),
                border = ButtonDefaults.outlinedButtonBorder(enabled = true).copy(
                    brush = SolidColor(colors.success().copy(alpha = 0.5f)),
                ),
            ) { Text("File") }

            // Clear appears only while there is text, and it resets the field through the same
            // updateText path.
            if (text.isNotEmpty()) {
                OutlinedButton(
                    onClick = { model.updateText("") },
                    colors = ButtonDefaults.outlinedButtonColors(
                        contentColor = colors.textSecondary(),
                    ),
                    border = ButtonDefaults.outlinedButtonBorder(enabled = true).copy(
                        brush = SolidColor(colors.border()),
                    ),
                ) { Text("Clear") }
            }
        }

        // After a successful add, wait a moment, reset the result and leave the screen
        LaunchedEffect(result) {
            // The effect is keyed on result, so a new or changed result cancels a pending wait and
            // starts over. Only a success starts the countdown.
            if (result != null && result!!.isSuccess) {
                // The one-second pause keeps the success banner visible before the screen closes.
                delay(1000)
                // The result is reset before onDone, so the success state is not kept after
                // leaving.
                model.clearResult()
                onDone()
            }
        }

        result?.let { res ->
            val isError = res.isFailure
            // A success shows its value. A failure shows the exception message, or "Error" when
            // the exception has no message.
            val msg = res.getOrNull() ?: res.exceptionOrNull()?.message ?: "Error"
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(
                        if (isError) colors.error().copy(alpha = .1f)
                        else colors.success().copy(alpha = .1f),
                        RoundedCornerShape(10.dp),
                    )
                    .padding(12.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // The icon, text tint and background all switch on isError, so success and failure
                // share one banner layout.
                Icon(
                    if (isError) Icons.Default.Error else Icons.Default.CheckCircle,
                    null,
                    Modifier.size(18.dp),
                    tint = if (isError) colors.error() else colors.success(),
                )
                Text(
                    msg,
                    color = if (isError) colors.error() else colors.success(),
                    fontSize = 13.sp,
                    modifier = Modifier.weight(1f),
                )
                // The close icon clears the result through the view model, which removes the
                // banner.
                Icon(
                    Icons.Default.Close,
                    "Dismiss",
                    Modifier.size(16.dp).clickable { model.clearResult() },
                    tint = (if (isError) colors.error() else colors.success()).copy(alpha = .5f),
                )
            }
        }

        // The weighted spacer takes all the remaining height, pushing the action buttons to the
        // bottom of the screen.
        Spacer(modifier = Modifier.weight(1f))

        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Cancel calls onDone directly, without submitting or clearing the current result.
            OutlinedButton(
                onClick = onDone,
                modifier = Modifier.weight(1f),
                colors = ButtonDefaults.outlinedButtonColors(
                    contentColor = colors.textSecondary(),
                ),
                border = ButtonDefaults.outlinedButtonBorder(enabled = true).copy(
                    brush = SolidColor(colors.border()),
                ),
            ) { Text(strings.cancel()) }

            // Add uses the same canAdd check as the Enter key, so the two paths accept exactly the
            // same input.
            Button(
                onClick = { model.submit() },
                modifier = Modifier.weight(1f),
                enabled = canAdd,
                colors = ButtonDefaults.buttonColors(
                    containerColor = colors.accent(),
                    contentColor = Color.White,
                ),
            ) {
                // While busy, a spinner replaces the label. The button is already disabled through
                // canAdd, so it cannot be pressed twice.
                if (busy) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(16.dp),
                        color = Color.White,
                        strokeWidth = 2.dp,
                    )
                } else {
                    Text(strings.add())
                }
            }
        }
    }
}
