/*
 * Forwards a memory difference result to the host: the service turns the two snapshots into a
 * report map tagged memory_tracker_for_pictorial, logs it and passes it to the host object's
 * onReportMemoryData method.
 */
package ralneRia.lockscreen;

import androidx.annotation.NonNull;

import com.oplus.apm.memory.IMemDiffCallback;
import com.oplus.apm.memory.MemoryData;

import java.util.Map;

import ralneRia.compat.ReflectUtil;

class MemoryReportCallback implements IMemDiffCallback {
    final LockscreenService service;

    MemoryReportCallback(LockscreenService lockscreenService) {
        this.service = lockscreenService;
    }

    @Override // com.oplus.apm.memory.IMemDiffCallback
    public void onResult(@NonNull MemoryData memoryData, @NonNull MemoryData memoryData2) {
        LockscreenService lockscreenService = this.service;
        Map report = lockscreenService.buildMemoryReport(memoryData, memoryData2, "memory_tracker_for_pictorial");
        lockscreenService.tracker.logVerbose("LockscreenServiceImpl", "report memory exception tag=memory_tracker_for_pictorial, map=" + report);
        // The method is looked up by name at run time on hostObject, with the map as its single
        // argument.
        ReflectUtil.invokeInstanceMethod(this.service.hostObject, "onReportMemoryData", report);
    }
}
