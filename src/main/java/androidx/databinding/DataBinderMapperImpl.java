/*
 * The package-private constructor adds the app's generated mapper, so layouts of the app resolve
 * through this merged mapper.
 */
package androidx.databinding;

/**
 * The merged mapper that the data binding compiler writes for each app (it is not in the runtime library):
 * DataBindingUtil finds each layout's binding class through it, here the app's mapper and the mappers it depends on.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new com.zentarix.client.DataBinderMapperImpl());
    }
}
