select hash_ from example_upgrade where hash_ = ?
