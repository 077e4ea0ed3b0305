/*
 * Keeps results by element id in a plain HashMap, so a repeated id overwrites the earlier one;
 * errors are read from errorLiveData.
 */
package viewmodel

import androidx.lifecycle.MutableLiveData
import resource.ErrorInfo
import resource.Resource

class B2BPgBaseViewModel {
    val errorLiveData = MutableLiveData<Resource<ErrorInfo>>()

    /** Results by the id of the web element that asked for them. */
    val results: MutableMap<String, Any?> = HashMap()

    fun storeResult(element: String, params: Any?) {
        results[element] = params
    }
}
