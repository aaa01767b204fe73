// Stand-in for the Retrofit fork's @Name parameter annotation (names an API call; RetrofitDefinition
// checks that every call has one). Stock Retrofit rejects a parameter without one of its own
// annotations, so @Name is Retrofit's @Tag (Retrofit 2.6+): the name rides on the OkHttp request
// as its String tag. Java files use @Tag directly, as they cannot see a Kotlin alias.
package retrofit2.http

typealias Name = Tag
