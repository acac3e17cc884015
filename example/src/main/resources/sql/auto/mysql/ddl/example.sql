create table example_note (
	id_ varchar(64) not null primary key,
	name_ varchar(200),
	tenant_id_ varchar(64),
	ip_ varchar(64),
	create_by_ varchar(64),
	create_time_ timestamp null,
	update_by_ varchar(64),
	update_time_ timestamp null
);
create table example_upgrade (
	hash_ varchar(64) not null primary key,
	time_ timestamp null,
	cause_ text
);
