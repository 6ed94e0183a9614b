/*
 * Two-outcome callback: shown implementations treat run() as failure and run(Episode) as success.
 */
package com.tormevex.data;

public interface Callback {

	void run();

	void run(Episode episode);

}
