package p4

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import q4.Sentinels
import q4.SlotBase
import q4.ValueHolder

// Mutable value that can also be collected; a null value is stored as the NULL sentinel.
internal class StateValue(initial: Any?) : SlotBase<Slot>(), ValueSource, SignalMonitor, ValueHolder {
    /**
     * Written under the lock and read without it by value and collect, so it must stay volatile.
     */
    @Volatile
    private var _state: Any? = initial

    // Odd while an update is resuming the slots; a concurrent update adds 2 so the running loop notices it.
    private var version = 0

    override var value: Any?
        get() = _state.let { if (it === Sentinels.NULL) null else it }
        set(value) {
            // A null expectedState makes the set unconditional. newState is never null, because
            // null is mapped to the NULL sentinel.
            updateState(null, value ?: Sentinels.NULL)
        }

    // Returns false if the current state is not expectedState, true once the state equals newState.
    private fun updateState(expectedState: Any?, newState: Any?): Boolean {
        var v: Int
        var slotArray: Array<Slot?>?
        synchronized(this) {
            val oldState = _state
            if (expectedState != null && oldState != expectedState) {
                return false
            }
            // Equal values (by equals) do not wake collectors, so repeated emits of the same value
            // are conflated.
            if (oldState == newState) return true
            _state = newState
            v = version
            // Another update is already resuming slots. Adding 2 keeps the version odd, so that
            // loop sees a changed version and makes one more pass.
            if (v and 1 != 0) {
                version = v + 2
                return true
            }
            v++
            version = v // update version to notice if new updates arrive
            slotArray = slots
        }
        // Resume the slots; loop again if another update happened meanwhile.
        while (true) {
            // Resumed outside the lock. Example: version 1 here, a concurrent update makes it 3,
            // so the check below fails, v becomes 3, and the next pass ends at 4.
            slotArray?.forEach { it?.resume() }
            synchronized(this) {
                if (version == v) {
                    version = v + 1
                    return true
                }
                v = version
                slotArray = slots
            }
        }
    }

    override fun fuse(
        context: CoroutineContext,
        capacity: Int,
        onBufferOverflow: BufferOverflow
    ) =
        FlowFusion.fuse(this, context, capacity, onBufferOverflow)

    override suspend fun emit(value: Any?) {
        this.value = value
    }

    override suspend fun collect(collector: SignalStore) {
        val slot = allocateSlot()
        try {
            val jobRef = currentCoroutineContext()[Job]
            var lastReceived: Any? = null
            while (true) {
                val rawReceived = _state
                jobRef?.ensureActive()
                // lastReceived is null only before the first emission
                if (lastReceived == null || lastReceived != rawReceived) {
                    collector.emit(if (rawReceived === Sentinels.NULL) null else rawReceived)
                    lastReceived = rawReceived
                }
                // Reuses a pending signal if one arrived since the last check; otherwise suspends
                // until the next update resumes this slot.
                if (!slot.takePending()) slot.awaitPending()
            }
        } finally {
            // Runs on cancellation too, so the slot is always returned.
            freeSlot(slot)
        }
    }

    override fun createSlot() = Slot()
    override fun createSlotArray(size: Int): Array<Slot?> = arrayOfNulls(size)
}
