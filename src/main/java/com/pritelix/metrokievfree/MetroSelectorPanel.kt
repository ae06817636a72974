/*
 * Runs a station picker: a button container that grows out of the close button and shrinks back
 * into it, with one `WheelView` per button. A chosen wheel grows to fill the container and later
 * shrinks onto its button (cancel) or onto the focused From/To field (confirm). `open` and
 * `selectedIndex` are shared by `expand`, `collapse`, `selectWheel` and `closeWheel`, and buttons
 * are made unclickable while animations run. Confirmed stations go out as `StationWrapper` events
 * and swaps as `StationsSwappedEvent` on the default EventBus. `buttons` and `wheels` are matched
 * by index in both directions, so the two lists must be the same length.
 */
package com.pritelix.metrokievfree

import android.os.Build
import android.view.View
import android.widget.AutoCompleteTextView
import androidx.core.content.ContextCompat
import com.google.android.material.button.MaterialButton
import com.pritelix.metrokievfree.model.MetroModel
import com.pritelix.metrokievfree.utils.Analytics
import com.pritelix.metrokievfree.utils.Direction
import com.pritelix.metrokievfree.utils.SelectionMethod
import com.pritelix.metrokievfree.utils.StationWrapper
import com.pritelix.metrokievfree.utils.StationsSwappedEvent
import com.pritelix.metrokievfree.wheel.WheelScrollListener
import com.pritelix.metrokievfree.wheel.WheelStopListener
import com.pritelix.metrokievfree.wheel.WheelView
import org.greenrobot.eventbus.EventBus

/**
 * Панель выбора станций метро: кнопки, поля From/To, кнопка обмена полей
 * и прокручиваемые колеса выбора станций.
 * [buttonContainer] — контейнер, от размеров которого рассчитываются анимации.
 */
class MetroSelectorPanel(
    private val buttonContainer: View,
    private val openButton: MaterialButton,
    private val closeButton: MaterialButton,
    private val switcherButton: MaterialButton,
    private val fromEditText: AutoCompleteTextView,
    private val toEditText: AutoCompleteTextView,
    private val buttons: List<MaterialButton>,
    private val wheels: List<WheelView>,
    private val wheelCloseButton: MaterialButton
) {
    /**
     * Index into `wheels` of the wheel now shown, or -1 when none is; only one wheel can be open
     * at a time.
     */
    private var selectedIndex = -1
    /**
     * True between `expand` and `collapse`; each of them checks it, so calling either one twice
     * does nothing the second time.
     */
    var open = false
        private set

    /** Если установлен — по окончании прокрутки колесо закрывается с подтверждением выбора. */
    var isLocked = false

    /** Ширина панели, задаётся извне; используется при анимации разворачивания. */
    var maxWidth = 0

    init {
        buttons.forEachIndexed { index, btn ->
            btn.setOnClickListener { selectWheel(index) }
        }

        // Cancels the choice: the wheel shrinks back onto its button and no station event is
        // posted.
        wheelCloseButton.setOnClickListener { closeWheel(false) }

        switcherButton.setOnClickListener {
            Analytics.trackButtonClick(it.context.resources.getResourceEntryName(it.id), "switch from to")
            swapEditTexts()
        }

        wheels.forEach { wheelView ->
            wheelView.addScrollListener(object : WheelScrollListener {
                override fun onItemClicked(wheel: WheelView?, itemIndex: Int) {
                    // The first tap on another item only scrolls it to the current position; a tap
                    // on the item that is already current confirms the choice and closes the
                    // wheel.
                    if (itemIndex != wheelView.currentItem)
                        wheelView.setCurrentItem(itemIndex, true)
                    else
                        closeWheel(true)
                }
            })
            wheelView.addStopListener(object : WheelStopListener {
                override fun onScrollingFinished(wheel: WheelView) {
                    // With `isLocked` set, the end of any scroll confirms the choice without a
                    // further tap.
                    if (isLocked) {
                        closeWheel(true)
                    }
                }

                override fun onScrollingStarted(wheel: WheelView?) { }
            })
        }
    }

    /** Полностью свернуть панель и сбросить выбор. */
    fun collapse() {
        // When the panel is already collapsed, this block is skipped, but an open wheel is still
        // hidden below.
        if (open) {
            openButton.visibility = View.VISIBLE
            buttons.forEach {
                it.isClickable = false
                it.animateTextSize(0f)
            }
            // The container shrinks to the close button's height minus 15dp and its width minus
            // 9dp. Buttons are re-enabled and the container is hidden in the block passed to the
            // height animation.
            buttonContainer.animateHeightTo(closeButton.measuredHeight - dpToPx(15)) {
                buttons.forEach { it.isClickable = true }
                buttonContainer.visibility = View.INVISIBLE
            }
            buttonContainer.animateWidthTo(closeButton.measuredWidth - dpToPx(9))
            buttonContainer.animateMarginTopTo(dpToPx(7))
            open = false
        }
        // The wheel is hidden at once, with no shrink animation and no event. Resetting the index
        // lets `selectWheel` open a wheel again.
        if (selectedIndex >= 0) {
            wheels[selectedIndex].visibility = View.INVISIBLE
            wheelCloseButton.visibility = View.INVISIBLE
            selectedIndex = -1
        }
    }

    /** Развернуть панель; [animate] — анимировать ли переход. */
    fun expand(animate: Boolean) {
        if (!open) {
            openButton.visibility = View.INVISIBLE
            // Button text starts at 0 and grows to 14. `animate` is passed inverted to every
            // animation helper in this method.
            buttons.forEach {
                it.textSize = 0f
                it.isClickable = false
                it.animateTextSize(14f, !animate)
            }
            buttonContainer.visibility = View.VISIBLE
            // Expanded size is 220dp tall, `maxWidth` minus 8dp wide, with a 44dp top margin. For
            // example, with `maxWidth` 1000 and `dpToPx(8)` giving 24, the width becomes 976.
            buttonContainer.animateHeightTo(dpToPx(220), !animate)
            buttonContainer.animateWidthTo(maxWidth - dpToPx(8), !animate) {
                // The wheels are laid over the buttons only in the width animation's block, when
                // the buttons have their expanded sizes.
                syncWheelLayout()
                buttons.forEach { it.isClickable = true }
            }
            buttonContainer.animateMarginTopTo(dpToPx(44), !animate)
            open = true
        }
    }

    /** Открыть колесо выбора станции для выбранной кнопки. */
    private fun selectWheel(index: Int) {
        // A button tap while a wheel is open is ignored.
        if (selectedIndex != -1) return
        buttons.forEach { it.isClickable = false }

        val wheelView = wheels[index]
        wheelView.visibility = View.VISIBLE

        // The wheel covers the container, inset 4dp on each side. For example, a 600px-high
        // container with `dpToPx(4)` of 12 gives a 576px-high wheel.
        val wheelPadding = dpToPx(4)
        wheelView.animateHeightTo(buttonContainer.measuredHeight - wheelPadding * 2) {
            buttons.forEach { it.isClickable = true }
            // The close button appears only if the wheel is still selected, since `collapse` or
            // `closeWheel` may have reset the index in the meantime.
            if (selectedIndex != -1) wheelCloseButton.visibility = View.VISIBLE
        }
        wheelView.animateWidthTo(buttonContainer.measuredWidth - wheelPadding * 2)
        wheelView.animateXTo(buttonContainer.x + wheelPadding)
        wheelView.animateYTo(buttonContainer.y + wheelPadding)

        // The index is set before the animations end, so the close paths and other button taps see
        // the wheel as open at once.
        selectedIndex = index
    }

    /** Подогнать размеры и положение колёс под соответствующие кнопки. */
    private fun syncWheelLayout() {
        // `post` defers the work to a later pass of the UI queue, so the buttons' measured sizes
        // and positions are read after layout.
        wheels.forEachIndexed { index, wheel ->
            wheel.post {
                wheel.layoutParams.width = buttons[index].measuredWidth
                wheel.layoutParams.height = buttons[index].measuredHeight
                wheel.x = buttons[index].x
                wheel.y = buttons[index].y
                // The layout params were changed in place, so a new layout pass must be requested
                // for them to apply.
                wheel.requestLayout()
            }
        }
    }

    /** Свернуть колесо. [confirmSelection] = true — колесо сворачивается в поле ввода, выбранная станция отправляется событием. */
    private fun closeWheel(confirmSelection: Boolean) {
        // Does nothing when no wheel is open, so a repeated close is harmless.
        if (selectedIndex < 0) return
        buttons.forEach { it.isClickable = false }
        wheelCloseButton.visibility = View.GONE

        val wheelView = wheels[selectedIndex]
        // On confirm, the target is From if it has focus; otherwise it is To, even when neither
        // field has focus.
        val targetView: View = if (confirmSelection) {
            if (fromEditText.hasFocus()) {
                // The casts require the wheel's items to be `MetroModel` instances.
                Analytics.trackStationSelected(
                    SelectionMethod.WHEEL,
                    Direction.FROM,
                    (wheelView.currentObject as MetroModel).metroId
                )
                fromEditText
            } else {
                Analytics.trackStationSelected(
                    SelectionMethod.WHEEL,
                    Direction.TO,
                    (wheelView.currentObject as MetroModel).metroId
                )
                toEditText
            }
        } else {
            // On cancel, the wheel shrinks back onto its own button.
            buttons[selectedIndex]
        }

        WheelAnimator.animateWheelToButton(wheelView, targetView) {
            buttons.forEach { it.isClickable = true }
            // The index is checked again because `collapse` may have reset it while the shrink was
            // running.
            if (selectedIndex != -1) {
                // This undoes the disabling done in `animateWheelToButton`.
                wheels[selectedIndex].isEnabled = true
                wheels[selectedIndex].visibility = View.INVISIBLE
                if (confirmSelection) {
                    // The event carries the station under the wheel at the end of the animation.
                    // `syncWheelLayout` then puts the wheel back over its button, since it was
                    // shrunk onto a text field.
                    EventBus.getDefault()
                        .post(StationWrapper(wheels[selectedIndex].currentObject as MetroModel))
                    syncWheelLayout()
                }
                selectedIndex = -1
            }
        }
    }

    /** Поменять местами содержимое полей From/To и обновить их фон. */
    private fun swapEditTexts() {
        // The switcher stays unclickable until the swap block runs, so swaps cannot overlap.
        switcherButton.isClickable = false
        fromEditText.changePlacesWith(toEditText) {
            switcherButton.isClickable = true
            // Clears any horizontal offset left on both fields before their contents are
            // exchanged.
            fromEditText.translationX = 0f
            toEditText.translationX = 0f

            // A threshold of `Int.MAX_VALUE` keeps `setText` from opening the suggestion dropdown;
            // the threshold goes back to 1 once the texts are exchanged.
            fromEditText.threshold = Int.MAX_VALUE
            toEditText.threshold = Int.MAX_VALUE
            val fromStr = fromEditText.text.toString()
            fromEditText.setText(toEditText.text.toString())
            toEditText.setText(fromStr)
            fromEditText.threshold = 1
            toEditText.threshold = 1

            // From's old background is kept before it is overwritten, so To can receive it.
            val drawable = fromEditText.background
            // Below API 16 only `setBackgroundDrawable` exists; the `background` property setter
            // used in the other branch calls `setBackground`.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                // A field that ends up blank gets the neutral border, or its focused variant if it
                // has focus. A non-blank field takes the other field's previous background.
                if (fromEditText.text.isNullOrBlank()) {
                    if (fromEditText.hasFocus())
                        fromEditText.setBackgroundDrawable(
                            ContextCompat.getDrawable(
                                fromEditText.context,
                                R.drawable.btn_bg_neutral_border_focus
                            )
                        )
                    else
                        fromEditText.setBackgroundDrawable(
                            ContextCompat.getDrawable(
                                fromEditText.context,
                                R.drawable.btn_bg_neutral_border
                            )
                        )
                } else {
                    fromEditText.setBackgroundDrawable(toEditText.background)
                }
                if (toEditText.text.isNullOrBlank()) {
                    if (toEditText.hasFocus())
                        toEditText.setBackgroundDrawable(
                            ContextCompat.getDrawable(
                                toEditText.context,
                                R.drawable.btn_bg_neutral_border_focus
                            )
                        )
                    else
                        toEditText.setBackgroundDrawable(
                            ContextCompat.getDrawable(
                                toEditText.context,
                                R.drawable.btn_bg_neutral_border
                            )
                        )
                } else {
                    toEditText.setBackgroundDrawable(drawable)
                }
            } else {
                if (fromEditText.text.isNullOrBlank()) {
                    if (fromEditText.hasFocus())
                        fromEditText.background =
                            ContextCompat.getDrawable(
                                fromEditText.context,
                                R.drawable.btn_bg_neutral_border_focus
                            )
                    else
                        fromEditText.background =
                            ContextCompat.getDrawable(
                                fromEditText.context,
                                R.drawable.btn_bg_neutral_border
                            )
                } else {
                    fromEditText.background = toEditText.background
                }
                if (toEditText.text.isNullOrBlank()) {
                    if (toEditText.hasFocus())
                        toEditText.background =
                            ContextCompat.getDrawable(
                                toEditText.context,
                                R.drawable.btn_bg_neutral_border_focus
                            )
                    else
                        toEditText.background =
                            ContextCompat.getDrawable(
                                toEditText.context,
                                R.drawable.btn_bg_neutral_border
                            )
                } else {
                    toEditText.background = drawable
                }
            }
            // The event is posted only after both texts and backgrounds are updated.
            EventBus.getDefault().post(StationsSwappedEvent())
        }
    }
}
