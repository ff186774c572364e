// Stand-in for Google Fit's FitnessOptions (not served here): the data types, each with read or
// write access, that an app asks for.
package com.google.android.gms.fitness;

import com.google.android.gms.fitness.data.DataType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class FitnessOptions {
    public static final int ACCESS_READ = 0;
    public static final int ACCESS_WRITE = 1;

    private final List<DataType> dataTypes;
    private final Set<String> permissions;

    private FitnessOptions(List<DataType> dataTypes, Set<String> permissions) {
        this.dataTypes = Collections.unmodifiableList(dataTypes);
        this.permissions = Collections.unmodifiableSet(permissions);
    }

    public static Builder builder() {
        return new Builder();
    }

    /** The data types asked for, each once. */
    public List<DataType> getDataTypes() {
        return dataTypes;
    }

    /** Each data type with its access, as "name:read" or "name:write". */
    public Set<String> getPermissions() {
        return permissions;
    }

    public static final class Builder {
        private final List<DataType> dataTypes = new ArrayList<>();
        private final Set<String> permissions = new LinkedHashSet<>();

        private Builder() {}

        public Builder addDataType(DataType dataType, int access) {
            if (access != ACCESS_READ && access != ACCESS_WRITE) {
                throw new IllegalArgumentException("access must be ACCESS_READ or ACCESS_WRITE: " + access);
            }
            if (!dataTypes.contains(dataType)) dataTypes.add(dataType);
            permissions.add(dataType.getName() + (access == ACCESS_READ ? ":read" : ":write"));
            return this;
        }

        public FitnessOptions build() {
            return new FitnessOptions(new ArrayList<>(dataTypes), new LinkedHashSet<>(permissions));
        }
    }
}
