// Stand-in for the OEM statistics SDK class com.oplus.statistics.data.PeriodDataBean, written from its callers.
package com.oplus.statistics.data;

public class PeriodDataBean {
}
