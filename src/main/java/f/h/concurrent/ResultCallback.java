/*
 * Callback that receives one result of type T through onResult.
 */
package f.h.concurrent;

public interface ResultCallback<T>{
	
	void onResult(T object);
}
