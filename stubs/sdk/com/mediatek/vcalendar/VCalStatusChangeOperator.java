// Stand-in for the vendor vCalendar library (MediaTek): progress listener of VCalParser.
package com.mediatek.vcalendar;

public interface VCalStatusChangeOperator {
    void vCalOperationStarted(int totalCnt);

    void vCalProcessStatusUpdate(int currentCnt, int totalCnt);

    void vCalOperationFinished(int successCnt, int totalCnt, Object extra);

    void vCalOperationCanceled(int finishedCnt, int totalCnt);

    void vCalOperationExceptionOccured(int finishedCnt, int totalCnt, int type);
}
