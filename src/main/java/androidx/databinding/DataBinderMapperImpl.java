package androidx.databinding;

/**
 * The app-level mapper the data-binding compiler generates; DataBindingUtil creates it by this
 * name. It hands every layout to the app module's own mapper.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new com.allator.pro.DataBinderMapperImpl());
  }
}
