/*
 * Fills in linked sub-resources of API responses by following the href held in HateosPropertyProxy
 * fields. loadProviders must run first: it maps each Retrofit interface method's generic return
 * type to its interface and method, keeping only methods with two parameters where one carries
 * @Url. createHateoasTransformer then walks each emitted object with findHateosProps and fetches
 * every unresolved link through fetchHateoasObject on the io scheduler. It stores the results in
 * the proxies or list fields and re-emits the original object once all fetches finish. Fetched
 * objects go through the same transformer, so their own links are resolved too.
 */
package co.galvania.android.core.api.hateoas

import co.galvania.android.core.di.ModuleDIProvider
import co.selrania.android.serviceprovider.core.ServiceProvider
import co.selrania.android.serviceprovider.core.logging.LoggingService
import io.reactivex.Observable
import io.reactivex.ObservableTransformer
import io.reactivex.schedulers.Schedulers
import java.lang.reflect.Field
import java.lang.reflect.Method
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import kotlin.UninitializedPropertyAccessException
import retrofit2.Retrofit
import retrofit2.http.Url

class HateoasInliner(val retrofit: Retrofit) {

    /**
     * Stays null until loadProviders runs, and while null fetchHateoasObject returns null so no
     * link is followed. Keys are full generic return types such as Observable<Foo>, so two methods
     * with the same return type collapse to one entry, with toMap keeping the last.
     */
    private var mappings: Map<Type, Pair<Class<*>, Method>>? = null

    fun loadProviders(providers : List<ModuleDIProvider>){
        mappings = loadApiInterfacesFromModuleDSL(providers)
    }

    private fun loadApiInterfacesFromModuleDSL(providers: List<ModuleDIProvider>): Map<Type, Pair<Class<*>, Method>> {
        return providers
                .map { f -> f.getNetworkInterfaces() }
                .flatten()
                .filter { it.isInterface }
                .map { it to it.declaredMethods.toList() }
                .flatMap { o ->
                    o.second
                            .map { f -> f.genericReturnType to (o.first to f) }
                }
                .filter { it.second.second.parameterAnnotations.size == 2 }
                .filter {
                    it.second.second.parameterAnnotations
                            .any { f ->
                                f.any { it is Url }
                            }
                }.toMap()
                .mapValues {
                    // Made accessible so fetchHateoasObject can call it through Method.invoke.
                    it.value.second.isAccessible = true
                    it.value
                }
    }

    private fun loadApiInterfaces(providers: List<Any>): Map<Type, Pair<Class<*>, Method>> {
        return providers
                .flatMap { f -> f::class.java.declaredMethods.toList() }
                .filter { it::class.java.isInstance(arrayListOf<Method>()) }
                .map { it.returnType }
                .filter { it.isInterface }
                .map { it to it.declaredMethods.toList() }
                .flatMap { o ->
                    o.second
                            .map { f -> f.genericReturnType to (o.first to f) }
                }
                .filter { it.second.second.parameterAnnotations.size == 2 }
                .filter {
                    it.second.second.parameterAnnotations
                            .any { f ->
                                f.any { it is Url }
                            }
                }.toMap()
                .mapValues {
                    it.value.second.isAccessible = true
                    it.value
                }
    }

    /**
     * Each upstream item is replaced by an Observable that emits the same item once its links are
     * filled. The fetches mutate the item in place rather than building a new one, and apiCallName
     * is passed to every fetch.
     */
    fun <T : Any> createHateoasTransformer(apiCallName: String): ObservableTransformer<T, T> = ObservableTransformer<T, T> {
        it.flatMap {
            var observables: List<Observable<*>?>? = null
            // Each pair is a proxy or list field and the object that owns it; the fields are
            // opened for the get and set calls below.
            val hateosProps = findHateosProps(it)?.onEach { it.first.isAccessible = true }
            // List fields are kept whatever they hold, but a single proxy is kept only when it
            // carries an href, so a proxy without href is left untouched.
            val list = hateosProps?.filter { f ->
                f.first.type == List::class.java
                        || (f.first.get(f.second) as HateosPropertyProxy<*>?)?.href != null
            }

            observables = list?.map { f ->
                def@ {
                    // The field's first type argument: Foo for HateosPropertyProxy<Foo>, or
                    // HateosPropertyProxy<Foo> for List<HateosPropertyProxy<Foo>>, which the list
                    // branch unwraps again to Foo.
                    val type = (f.first.genericType as ParameterizedType).actualTypeArguments[0]

                    var obs: Observable<*>?

                    if (f.first.type == List::class.java) {
                        // A null or non-list value becomes an empty list, so the field ends up set
                        // to an empty list.
                        val listHateosProps = (f.first.get(f.second) as? List<HateosPropertyProxy<Any>>) ?: emptyList()
                        // concatMapEager subscribes to all fetches at once but keeps results in
                        // list order. A failed or unmapped fetch yields nothing, so that entry is
                        // dropped from the rewritten list instead of failing the whole item.
                        obs = Observable.fromIterable(listHateosProps)
                                .filter { it.href != null }
                                .concatMapEager { hateos ->
                                    val hType = (type as ParameterizedType).actualTypeArguments[0]
                                    fetchHateoasObject(hType, hateos.href!!, apiCallName)
                                            ?.subscribeOn(Schedulers.io())
                                            ?.map { hateos.value = it; hateos }
                                            ?.flatMap { hInner -> Observable.just(hInner.value).compose(createHateoasTransformer<Any>(apiCallName)).map { hInner } }
                                            ?.onErrorResumeNext(Observable.empty())
                                            ?: Observable.empty()
                                }
                                .toList()
                                .map {
                                    // Replaces the list field with only the proxies that were
                                    // fetched, each now holding its value.
                                    f.first.set(f.second, it)
                                }
                                .toObservable()
                    } else {
                        val hateos = f.first.get(f.second) as HateosPropertyProxy<Any>
                        // Unlike the list branch, errors are not swallowed here and reach the zip
                        // below.
                        obs = fetchHateoasObject(type, hateos.href!!, apiCallName)
                                ?.compose(createHateoasTransformer<Any>(apiCallName))
                                ?.doOnNext { hateos.value = it }
                                ?.compose(createHateoasTransformer<Any>(apiCallName))
                                ?.subscribeOn(Schedulers.io())
                    }
                    // A null result means no mapping matched the type, so the link is logged and
                    // skipped, and the null is filtered out before zipping.
                    if (obs == null) {
                        ServiceProvider.get(LoggingService::class.java).log(this@HateoasInliner, "Failed to fetch hateos mapping for: " + type)
                    }
                    obs

                }()
            }

            when {
                // With nothing to fetch, the item passes through unchanged. Otherwise zip waits
                // for one emission from every fetch and then emits the original item, which by
                // then has been mutated in place.
                observables?.filterNotNull()?.isEmpty() == true -> Observable.just(it)
                observables != null ->
                    Observable.zip(observables.filterNotNull()) { v -> it }
                else -> Observable.just(it)
            }


        }
    }

    /**
     * Collects field/owner pairs for proxies that still lack a value and for lists of proxies. It
     * descends recursively into resolved proxy values, list elements and nested project-type
     * fields. Past depth 50 it returns null, which callers treat as no links.
     */
    internal fun findHateosProps(instance: Any, depth : Int = 0): List<Pair<Field, Any>>? {
        if(depth > 50) return null

        // Only the project's own classes are walked, so library and platform objects are never
        // traversed.
        if (!isProjectType(instance.javaClass.name))
            return null

        return instance
                .javaClass
                .declaredFields
                .flatMap fieldLoop@{ field ->
                    field.isAccessible = true
                    // Read before the type checks, so a null field is skipped whatever its type.
                    val fInst = field.get(instance)


                    return@fieldLoop when {
                        fInst == null -> emptyList<Pair<Field, Any>>()
                        field.type == HateosPropertyProxy::class.java -> {
                            /*Check if this is a deserialized value, not just the link*/
                            val hateosProxy = fInst as HateosPropertyProxy<*>
                            // An UninitializedPropertyAccessException from value marks a proxy
                            // that holds only its link.
                            val isFullObject = try {
                                hateosProxy.value
                                true
                            } catch (e: UninitializedPropertyAccessException) {
                                false
                            }
                            if(isFullObject)
                                // An already resolved proxy is not fetched again, but its value is
                                // searched for further links.
                                findHateosProps(hateosProxy.value!!, depth + 1) ?: emptyList()
                            else
                                listOf(field to instance)
                        }
                        // Primitives, non-project types, names starting with $ and enum constants
                        // end the walk here.
                        !isTraversableObject(field) -> emptyList()
                        field.type == List::class.java -> {
                            val listType = (field.genericType as ParameterizedType).actualTypeArguments[0]

                            // For List<HateosPropertyProxy<Foo>> the type argument is itself
                            // parameterized with raw type HateosPropertyProxy; a list of plain
                            // objects is instead walked element by element.
                            val isSerializedObject = (listType as? ParameterizedType)?.rawType == HateosPropertyProxy::class.java

                            when {
                                isSerializedObject -> listOf(field to instance) //Mark a hateos response
                                else -> {
                                    val listVal = field.get(instance)
                                    when (listVal) {
                                        is List<*> -> {
                                            // Elements are asserted non-null, so a list holding
                                            // null throws here.
                                            listVal.flatMap { findHateosProps(it!!, depth + 1) ?: emptyList() }
                                        } //Traverse deeper
                                        else -> emptyList()
                                    }
                                }
                            }
                        }
                        isTraversableObject(field) -> {
                            findHateosProps(fInst, depth + 1) ?: emptyList()
                        }
                        else -> emptyList()
                    }
                }
    }

    private fun isTraversableObject(field: Field): Boolean {
        return when {
            field.type.isPrimitive -> false
            field.type == List::class.java -> true
            !isProjectType(field.type.name) ->
                false
            field.name.startsWith("$") ->
                false
            field.isEnumConstant ?: false ->
                false
            else -> true
        }
    }

    /**
     * Matches by substring or package prefix on the fully qualified class name; any class that
     * fails is treated as a leaf with no links.
     */
    private fun isProjectType(name: String): Boolean =
        name.contains("spencer") || name.startsWith("co.galvania.")

    internal fun fetchHateoasObject(apiResponseType: Type, url: String, apiCallName: String): Observable<Any>? {
        // Finds the mapping whose return type's first type argument equals the requested type,
        // e.g. key Observable<Foo> for Foo; if several match, the first in map iteration order
        // wins.
        val rType = mappings?.keys?.firstOrNull {
            (it as ParameterizedType).actualTypeArguments[0] == apiResponseType
        }

        if (rType != null) {
            val func = mappings?.get(rType)
            if (func != null) {
                // A Retrofit proxy is created on each fetch. The stored method is then invoked
                // with the link and apiCallName as its two arguments, and the result is cast to
                // Observable.
                val apiInterface = retrofit.create(func.first as Class<Any>)
                return func.second.invoke(apiInterface, url, apiCallName) as Observable<Any>?
            }
            return null
        } else {
            return null
        }
    }
}
