package androidx.databinding;

/**
 * What the data-binding compiler generates for the app: the mapper that DataBindingUtil creates,
 * handing each layout to the app's committed com.talletia.storagecleanup.DataBinderMapperImpl.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new com.talletia.storagecleanup.DataBinderMapperImpl());
    }
}
