package co.galvania.android.core.api.hateoas

/**
 * A HATEOAS property: the link to an object and, once fetched or embedded, the object itself.
 * Reading [value] before it is set throws UninitializedPropertyAccessException, which is how
 * HateoasInliner tells a bare link from a resolved one.
 */
class HateosPropertyProxy<T : Any> {

    var href: String? = null

    lateinit var value: T
}
