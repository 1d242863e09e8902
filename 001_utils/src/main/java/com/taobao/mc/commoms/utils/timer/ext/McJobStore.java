/*
 * Abstract base that adds nothing to the Quartz JobStore contract.
 */
package com.taobao.mc.commoms.utils.timer.ext;

import org.quartz.spi.JobStore;

public abstract class McJobStore implements JobStore {

}
