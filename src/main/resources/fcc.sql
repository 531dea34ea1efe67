CREATE TABLE t_fcc_checkflow_det_entry (
    fentryid BIGINT PRIMARY KEY,
    ftaskstatus VARCHAR(10),
    ftruestarttime TIMESTAMP,
    ftrueendtime TIMESTAMP,
    fexecutorid BIGINT
);
CREATE TABLE t_fcc_checkout_view_l (
    fpkid BIGINT PRIMARY KEY,
    fid BIGINT,
    flocaleid VARCHAR(20),
    fname VARCHAR(255)
);
