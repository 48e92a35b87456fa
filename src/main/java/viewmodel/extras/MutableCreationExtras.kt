/*
 * Copies another instance's entries into its own map and returns them through an unchecked cast to
 * the key's type.
 */
package viewmodel.extras

public class MutableCreationExtras : CreationExtras {
  public constructor() : this(CreationExtras.Empty)

  public constructor(initialExtras: CreationExtras) : super() {
    extras.putAll(initialExtras.extras)
  }

  public override operator fun <T : Any?> `get`(key: CreationExtras.Key<T>): T? {
    return extras[key] as T?
  }
}
