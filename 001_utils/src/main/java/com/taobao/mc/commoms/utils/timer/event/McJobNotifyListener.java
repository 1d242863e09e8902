package com.taobao.mc.commoms.utils.timer.event;

public interface McJobNotifyListener {

	/**
	 * 返回false则不继续执行，true继续执行
	 * 
	 * @param event
	 * @return 是否继续执行
	 */
	boolean onFile( McJobNotify event );

}
