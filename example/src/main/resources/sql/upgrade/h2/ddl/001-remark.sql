alter table example_note add remark_ varchar(200);
