/*
 * Declares a flag marking whether an implementation is a stub.
 */
package co.galvania.android.core.stub

interface IStubProvider {
    val isStub: Boolean
}
